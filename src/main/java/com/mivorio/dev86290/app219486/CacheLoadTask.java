/*
 * Splits the check across threads: onPreExecute copies the cached URIs on the main thread,
 * doInBackground tests each file off it, and onPostExecute removes the missing ones on the main
 * thread. The cache map is only touched on the main thread.
 */
package com.mivorio.dev86290.app219486;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Started when the podcast's cache has been loaded: drops the cache entries whose file is gone.
 * The files are checked in the background; the entries are dropped on the main thread.
 */
final class CacheLoadTask extends AsyncTask<Void, Void, ArrayList<String>> {
	private final Podcast8875 activity;
	/**
	 * Stays empty when the service or its cache is missing, so the background step then checks
	 * nothing.
	 */
	private ArrayList<String> uris = new ArrayList<String>();

	CacheLoadTask(Podcast8875 activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		AudioCacheService service = activity.audioCacheService;
		if (service != null && service.cache != null) {
			uris = ((AudioCacheMap)service.cache).getItemsWithFiles();
		}
	}

	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		ArrayList<String> gone = new ArrayList<String>();
		for (String uri : uris) {
			// On cancel the partial list is returned, but AsyncTask then calls onCancelled instead
			// of onPostExecute, so nothing is removed.
			if (isCancelled()) {
				break;
			}
			if (!activity.isCachedFileAvailable(uri)) {
				gone.add(uri);
			}
		}
		return gone;
	}

	@Override
	protected void onPostExecute(ArrayList<String> gone) {
		// The service is read again because it may have disconnected while files were checked;
		// then the found URIs are dropped unused.
		AudioCacheService service = activity.audioCacheService;
		if (service != null && service.cache != null) {
			for (String uri : gone) {
				((AudioCacheMap)service.cache).removeItem(uri);
			}
		}
	}
}
