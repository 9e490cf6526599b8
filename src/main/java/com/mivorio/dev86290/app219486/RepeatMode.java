/*
 * Saved by name in playlist files; the podcast screen always sets OFF.
 */
package com.mivorio.dev86290.app219486;

public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
