/*
 * Links the bound AudioCacheService to the podcast screen. On connect it stores the service and a
 * bound flag on the activity, points the service at this screen's cache file, and hands it to the
 * list adapter so rows show cache states. On disconnect both activity fields are cleared.
 */
package com.mivorio.dev86290.app219486;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Podcast8875's connection to AudioCacheService. Once bound, the podcast's own cache file is
 * made the service's cache, and the list shows the cache's statuses.
 */
final class CacheServiceConnection implements ServiceConnection {
	final Podcast8875 activity;

	CacheServiceConnection(Podcast8875 activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder of AudioCacheService; any other binder throws
		// ClassCastException here.
		activity.audioCacheService = ((ServiceBinder<AudioCacheService>)binder).getService();
		activity.audioCacheBound = true;
		activity.audioCacheService.switchCache("Podcast8875_cache.dat");
		EpisodeAdapter adapter = (EpisodeAdapter)activity.getListAdapter();
		// Null when the list has no adapter yet; then only the activity fields are set.
		if (adapter != null) {
			adapter.setCacheStore(activity.audioCacheService);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.audioCacheService = null;
		activity.audioCacheBound = false;
	}
}
