/*
 * Holds no state, so any running count of bytes is for the implementer to keep.
 */
package com.mivorio.dev86290.app219486;

/**
 * Follows a transfer: onBytesRead after each chunk, reportProgress with the total size (0 when
 * unknown), which answers whether the transfer has been cancelled.
 */
interface ProgressListener {
	void onBytesRead(long bytes);

	boolean reportProgress(long total);
}
