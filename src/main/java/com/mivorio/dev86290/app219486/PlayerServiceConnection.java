/*
 * Fills the activity's audioService and audioServiceBound fields when the bind completes and
 * clears them on disconnect. Once bound, it lets adoptPlaylist, the list adapter and the options
 * menu catch up.
 */
package com.mivorio.dev86290.app219486;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * The list screen's connection to AudioService. Once bound, the service is handed the shown
 * playlist if it plays an earlier copy of it, and the rows are redrawn with its state.
 */
public class PlayerServiceConnection implements ServiceConnection {
	final Podcast8875 activity;

	public PlayerServiceConnection(Podcast8875 activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The unchecked cast holds only for a binder that is this app's ServiceBinder.
		activity.audioService = ((ServiceBinder<AudioService>) service).getService();
		activity.audioServiceBound = true;
		activity.adoptPlaylist(activity.playlist);
		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		activity.invalidateOptionsMenu();
	}

	/**
	 * Android calls this when the connection to the service is lost, not on unbind, so the fields
	 * are cleared here.
	 */
	public void onServiceDisconnected(ComponentName name) {
		activity.audioService = null;
		activity.audioServiceBound = false;
	}
}
