/*
 * Renaming a constant changes the stored name, so a saved preference would no longer match it.
 */
package com.mivorio.dev86290.app219486;

/**
 * What Play does with an episode that is not downloaded: stream it, or download it and play it
 * when the download is done. The play mode preference stores the constant's name.
 */
public enum PlayMode {
	STREAM,
	DOWNLOAD_AND_PLAY
}
