/*
 * Eleven states an audio cache entry can be in, each tied to a string resource.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;

/**
 * The status of one item in the audio cache. Each status has its label in the string resources.
 */
public enum CacheStatus {
	NONE(R.string.cache_status_none),
	QUEUED(R.string.cache_status_queued),
	DOWNLOADING(R.string.cache_status_downloading),
	DOWNLOADED(R.string.cache_status_downloaded),
	PLAYING(R.string.cache_status_playing),
	STREAMING(R.string.cache_status_streaming),
	PAUSED(R.string.cache_status_paused),
	STOPPED(R.string.cache_status_stopped),
	READY(R.string.cache_status_ready),
	CANCELLED(R.string.cache_status_cancelled),
	ERROR(R.string.cache_status_error);

	private final int labelId;

	CacheStatus(int labelId) {
		this.labelId = labelId;
	}

	/**
	 * Resolves the text through the given context on every call, so it follows that context's
	 * current language resources.
	 */
	public String getLabel(Context context) {
		return context.getString(labelId);
	}
}
