/*
 * Applies the audio cache service's broadcasts to the Podcast8875 screen by reading and writing
 * that activity's fields directly. Status changes and cache loads redraw the list through its
 * adapter. A finished or already-cached download can hand the shown playlist to the audio service
 * and send PLAY at that track's index. Deletions and errors only show toasts.
 */
package com.mivorio.dev86290.app219486;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Registered only between onStart and onStop. STATUS_CHANGE redraws the list. DOWNLOADED and
 * ALREADY_IN_CACHE start playback only when AUTOPLAY was requested and the URI is in the shown
 * playlist.
 */
public class Podcast8875_AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * The activity whose playlist, audioService, cacheTask and list adapter every branch uses.
		 */
		private final Podcast8875 activity;
		
		public Podcast8875_AudioCacheServiceReceiver(Podcast8875 activity) {
			super();
			this.activity = activity;
		}
		@Override public void onReceive(Context context, Intent intent) {
			Podcast8875 activity = this.activity;
			String action = intent.getAction();
			if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Update visible list items
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.DOWNLOADED".equals(action)  
					|| "com.mivorio.dev86290.app219486.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// A file has been downloaded or was already cached
				String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					int index = -1;
					if (activity.playlist != null) {
						index = activity.playlist.indexOfUri(fromUri);
					}
					// index stays -1 when there is no playlist or the URI is not in it, and then
					// nothing is played.
					if (index != -1 && intent.getBooleanExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", false)) {
						// The download was requested with autoplay, so start playing the file
						if (activity.audioService != null) {
							// The playlist is set and applied before setPlayWhenReady, so the
							// ready flag applies to the playlist just given.
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.update();
							activity.audioService.setPlayWhenReady(true);
						}
						// The PLAY intent is sent even when audioService is null;
						// startAudioService then binds to receive the track info.
						Intent extras = new Intent("com.mivorio.dev86290.app219486.audio.action.PLAY", null, activity, AudioService.class);
						extras.putExtra("com.mivorio.dev86290.app219486.extra.TRACK_INDEX", index);
						extras.putExtra("com.mivorio.dev86290.app219486.extra.PLAYER_TYPE", 2);
				   		activity.startService(extras);
						// Bind to audio service and transmit info about currently playing track
						activity.startAudioService();
					}
				}
			} else if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.DELETED".equals(action)) {
				// A downloaded file has been deleted
				String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1) {
						// A toast appears only when the deleted URI belongs to the shown playlist;
						// deletions of other files pass silently.
						Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.LOADED".equals(action)) {
				// The audio cache information has been loaded
				String filename = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
				// Only this podcast's cache file starts a CacheLoadTask; onStop cancels it.
				if (filename != null && filename.equals("Podcast8875_cache.dat")) {
					// A new task is made for every such broadcast, and the one stored in cacheTask
					// is the one the activity keeps.
					activity.cacheTask = new CacheLoadTask(activity);
					if (activity.cacheTask != null)
						activity.cacheTask.execute();
					// Redrawn at once with what the list already holds, without waiting for the
					// task.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						// Update visible list items
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.ERROR".equals(action)) {
				// A missing or empty message shows nothing.
				String msg = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.ERROR_MESSAGE");
				if (msg != null && msg.length() > 0) {
					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
