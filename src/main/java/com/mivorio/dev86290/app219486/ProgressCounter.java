/*
 * Sums bytes read for one path and reports them with the total to the downloader unless cancelled;
 * reportProgress returns the cancelled flag so the caller can stop.
 */
package com.mivorio.dev86290.app219486;

final class ProgressCounter implements ProgressListener {
	private String path;
	private long bytesRead;
	boolean cancelled;
	final FileDownloader downloader;

	ProgressCounter(FileDownloader downloader, String path) {
		this.downloader = downloader;
		this.path = path;
	}

	public final void onBytesRead(long bytes) {
		this.bytesRead += bytes;
	}

	public final boolean reportProgress(long total) {
		if (!this.cancelled) {
			this.downloader.updateProgress(this.path, total, this.bytesRead);
		}

		return this.cancelled;
	}
}
