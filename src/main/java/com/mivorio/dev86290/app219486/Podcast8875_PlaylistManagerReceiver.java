/*
 * Applies the playlist manager's results to Podcast8875. After a load or an expansion it takes the
 * manager's current playlist, forces repeat OFF and the screen's shuffle mode onto it, redraws the
 * list and refreshes the menu. The audio service gets the new playlist only when it had none or
 * held the one on screen, so playback of another playlist is left alone. A failed load starts an
 * expansion.
 */
package com.mivorio.dev86290.app219486;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LOADED and EXPANDED both install the manager's playlist with repeat OFF and the activity's
 * shuffle mode. They hand it to the service and redraw the list. LOADED also saves it, and
 * EXPANDED always hides the refresh progress, even without a playlist.
 */
public class Podcast8875_PlaylistManagerReceiver extends BroadcastReceiver {
		private final Podcast8875 activity;
		
		public Podcast8875_PlaylistManagerReceiver(Podcast8875 activity) {
			super();
			this.activity = activity;
		}
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, so it compares with the old shown
				// playlist. A service with no playlist counts as current.
				boolean playlistIsCurrent = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				// Taken from the activity, so the screen's choice overrides the mode the loaded or
				// expanded playlist carried.
				ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist newPlaylist = Podcast8875_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// Set up the new playlist
					activity.playlist = newPlaylist; 
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.adoptPlaylist(activity.playlist);

					// Update the list view
					activity.updateList(activity.getListView());
					activity.savePlaylist();
					// playlistIsCurrent is false whenever audioService is null, so this branch
					// never dereferences a null service.
					if (playlistIsCurrent) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.update();
					}
					activity.invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A missing or too-old saved playlist leads to a full expansion.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// The same test as for LOADED, again taken before activity.playlist is replaced.
				boolean playlistIsCurrent = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist newPlaylist = Podcast8875_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// Set up the new playlist
					activity.playlist = newPlaylist; 
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.adoptPlaylist(activity.playlist);

					// Update the list view
					activity.updateList(activity.getListView());
					if (playlistIsCurrent) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.update();
					}
					activity.invalidateOptionsMenu();
				}
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING changes the screen, by hiding the refresh progress as
				// EXPANDED does; every other status is ignored.
				String statusValue = intent.getStringExtra("com.mivorio.dev86290.app219486.PlaylistManager.extra.STATUS");
				if (statusValue != null) {
					// valueOf throws IllegalArgumentException for a name not in PlaylistStatus.
					PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
