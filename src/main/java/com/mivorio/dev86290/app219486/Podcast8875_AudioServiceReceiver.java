/*
 * Mirrors the audio service's playback broadcasts onto the Podcast8875 screen. State changes
 * redraw the list, position updates move the seek bar and the current-time label, and errors
 * replace the track title. Another playlist's playback leaves this screen unchanged.
 */
package com.mivorio.dev86290.app219486;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Drops every broadcast unless the service plays this playlist, which also drops them while
 * audioService is null.
 */
public class Podcast8875_AudioServiceReceiver extends BroadcastReceiver {
		private final Podcast8875 activity;
		
		public Podcast8875_AudioServiceReceiver(Podcast8875 activity) {
			super();
			this.activity = activity;
		}
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev86290.app219486.broadcast.STATE_CHANGED".equals(action)) {
					String status = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.STATE");
					// Update visible list items
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev86290.app219486.broadcast.POSITION_CHANGED".equals(action)) {
					// onStop sets seekBar to null, so position updates are ignored until it is set
					// again.
					if (activity.seekBar != null) {
						// The position is in milliseconds; formatPosition turns 75000 into "1:15".
						// A missing extra gives 0 and moves the bar to the start.
						int pos = intent.getIntExtra("com.mivorio.dev86290.app219486.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(pos);
						if (activity.currentTimeView == null) {
							// Looked up once and cached in the activity; if the layout has no
							// time_current view, it stays null and only the seek bar moves.
							activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
						}
						if (activity.currentTimeView != null) {
							activity.currentTimeView.setText(TimeFormatter.formatPosition(pos));
						}
					}
				} else if ("com.mivorio.dev86290.app219486.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev86290.app219486.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev86290.app219486.broadcast.ERROR".equals(action)) {
					String msg = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.ERROR_MESSAGE");
					// An error message replaces the track title and is kept for saved state.
					if (msg != null) {
						activity.setTrackTitle(msg);
					}
				}
			}
		}
	}
