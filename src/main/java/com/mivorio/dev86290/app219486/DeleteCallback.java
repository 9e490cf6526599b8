/*
 * Carries what is needed to report one entry's delete result back to AudioCacheService, and turns
 * that result into service calls.
 */
package com.mivorio.dev86290.app219486;

/**
 * Told by FileDeleteTask whether the cached file of fromUri was deleted. Then the entry is no
 * longer downloaded and DELETED is broadcast; a file that could not be deleted is reported as a
 * file error.
 */
final class DeleteCallback {
	final AudioCacheService service;
	final String fromUri;
	final String filePath;

	DeleteCallback(AudioCacheService service, String fromUri, String filePath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	final void onDeleted(boolean deleted) {
		if (deleted) {
			// The entry is marked incomplete and READY before DELETED is broadcast.
			service.setCompleted(fromUri, false);
			service.setStatus(fromUri, CacheStatus.READY);
			service.broadcastDeleted(fromUri, filePath);
		} else {
			// On failure the entry's status and completed flag are left as they were.
			service.broadcastFileError(fromUri);
		}
	}
}
