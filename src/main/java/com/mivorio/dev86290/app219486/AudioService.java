/*
 * Keeps one MediaPlayer and moves it through a small set of states. onStartCommand turns intents
 * into play, pause, stop or skip; load resets the player and calls prepareAsync; onPrepared either
 * starts playback or parks it in Paused, depending on playWhenReady. onCompletion loads the
 * playlist's next track, and onError and failed loads go through fail. Every state change passes
 * through setState, which writes the state into the playlist and broadcasts it. Bound screens set
 * the playlist and tune behaviour through the public setters, and the cache service bound in
 * onCreate says which tracks are downloaded.
 */
package com.mivorio.dev86290.app219486;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist it is given with one MediaPlayer. The screens start it with
 * PLAY, PAUSE, STOP, PREVIOUS and NEXT intents, bind to it for its state, and follow its
 * broadcasts: STATE_CHANGED, POSITION_CHANGED (every second while playing), TRACK_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED and ERROR. A downloaded track plays from its cache file, an asset from
 * the playlist's folder, and anything else is streamed from its address. When a track ends, the
 * playlist's repeat and shuffle modes choose the next one.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	static final String ACTION_START = "com.mivorio.dev86290.app219486.audio.action.START";
	static final String ACTION_PLAY = "com.mivorio.dev86290.app219486.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.mivorio.dev86290.app219486.audio.action.PAUSE";
	static final String ACTION_STOP = "com.mivorio.dev86290.app219486.audio.action.STOP";
	static final String ACTION_PREVIOUS = "com.mivorio.dev86290.app219486.audio.action.PREVIOUS";
	static final String ACTION_NEXT = "com.mivorio.dev86290.app219486.audio.action.NEXT";

	static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev86290.app219486.broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev86290.app219486.broadcast.POSITION_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev86290.app219486.broadcast.TRACK_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev86290.app219486.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_ERROR = "com.mivorio.dev86290.app219486.broadcast.ERROR";

	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app219486.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app219486.extra.PLAYER_TYPE";
	static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app219486.extra.SEEK_TO";
	static final String EXTRA_STATE = "com.mivorio.dev86290.app219486.extra.STATE";
	static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev86290.app219486.extra.CURRENT_ITEM";
	static final String EXTRA_FILE = "com.mivorio.dev86290.app219486.extra.FILE";
	static final String EXTRA_SEEK_POSITION = "com.mivorio.dev86290.app219486.extra.SEEK_POSITION";
	static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app219486.extra.ERROR_MESSAGE";

	/** Milliseconds between two POSITION_CHANGED broadcasts while playing. */
	private static final int POSITION_INTERVAL = 1000;

	/** Stands for "no track" until one is loaded, so getCurrentItem never returns null. */
	private static final AudioItem NO_ITEM = new AudioItem("", "", null, null, null, null, 0, TrackType.UNSUPPORTED);

	/**
	 * Created on the main thread, where services are constructed, so position ticks run there.
	 */
	private final Handler handler = new Handler();
	private final Runnable positionUpdater = new PositionUpdater();
	/**
	 * Created on the first load, then reused for every track until onDestroy.
	 */
	private MediaPlayer player;
	private Playlist playlist;
	private AudioItem currentItem = NO_ITEM;
	private PlayerState state = PlayerState.Stopped;
	/**
	 * True only between onPrepared and the next reset; it guards every call that needs a prepared
	 * player.
	 */
	private boolean prepared;
	/**
	 * Read by onPrepared. play sets it and pause clears it, so a track still preparing ends in the
	 * state the user last asked for.
	 */
	private boolean playWhenReady = true;
	/**
	 * Gates only the STATE_CHANGED broadcast; the playlist is still updated.
	 */
	private boolean notifyChanges = true;
	/** Where the track being prepared starts, -1 for its beginning. */
	private int pendingSeek = -1;
	/** Echoed in STATE_CHANGED; the screens send 2, the only type the episode screen follows. */
	private int playerType;
	/**
	 * The audio cache while the screens keep it (the binding does not keep it alive, so it still
	 * saves when they leave); it tells which tracks are downloaded.
	 */
	private AudioCacheService cache;
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Assumes that AudioCacheService returns a ServiceBinder from its onBind.
			cache = ((ServiceBinder<AudioCacheService>) binder).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			cache = null;
		}
	};

	private class PositionUpdater implements Runnable {
		public void run() {
			// The loop ends by itself once the state leaves Playing.
			if (state == PlayerState.Playing) {
				broadcastPosition(getPosition());
				handler.postDelayed(this, POSITION_INTERVAL);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Flag 0 leaves out BIND_AUTO_CREATE, so cache stays null until the cache service is
		// running.
		bindService(new Intent("com.mivorio.dev86290.app219486.AudioCache.action.START", null, this, AudioCacheService.class),
				cacheConnection, 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A bind without the extra keeps the earlier player type.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		if (ACTION_PLAY.equals(action)) {
			if (playlist == null) {
				// A PLAY sent before any screen was bound plays the playlist the screens share.
				playlist = Podcast8875_PlaylistManager.getCurrentPlaylist();
			}
			// Without a track index, the playlist's current one is played; with no playlist, -1 is
			// passed on, and play reports it as an error.
			int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
			play(index, intent.getIntExtra(EXTRA_SEEK_TO, -1));
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null) {
				skipTo(playlist.previous());
			}
		} else if (ACTION_NEXT.equals(action)) {
			if (playlist != null) {
				skipTo(playlist.next(AdvanceMode.MANUAL));
			}
		}
		// START_NOT_STICKY: the system does not restart the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(positionUpdater);
		if (player != null) {
			player.release();
			player = null;
		}
		// Pairs with the bind in onCreate.
		unbindService(cacheConnection);
		super.onDestroy();
	}

	/**
	 * Resumes the track the player holds when it is asked for again, otherwise loads the track.
	 */
	private void play(int index, int seekTo) {
		playWhenReady = true;
		if (playlist == null || !playlist.isValidIndex(index)) {
			// The message says which precondition failed: no playlist, or no valid track.
			broadcastError(getString(playlist == null ? R.string.error_no_playlist : R.string.no_current_track));
		} else if (index == playlist.getCurrentIndex() && AudioItem.isSameItem(currentItem, playlist.getItem(index))
				&& state != PlayerState.Stopped) {
			// Same track and not stopped, so the player is kept. For example, paused at 30 s, PLAY
			// resumes at 30 s unless SEEK_TO gives another position.
			if (seekTo >= 0) {
				seekTo(seekTo);
			}
			// While the track is still preparing, nothing starts here; onPrepared starts it
			// because playWhenReady was just set.
			if (prepared && state != PlayerState.Playing) {
				start();
			}
		} else {
			// Anything else, including the same track after a stop, is loaded again from the
			// start.
			load(index, seekTo);
		}
	}

	/**
	 * Prev and next move playback to the track, which plays unless paused; a stopped player only
	 * moves there.
	 */
	private void skipTo(int index) {
		if (state == PlayerState.Stopped) {
			// A stopped player only announces the new index; whether the playlist's current index
			// changes depends on previous() and next().
			broadcastTrackChanged(index);
			// Set again so the screens get a fresh STATE_CHANGED after the index moved.
			setState(PlayerState.Stopped);
		} else {
			// A paused track loads and stays paused, because pause cleared playWhenReady and load
			// does not set it.
			load(index, -1);
		}
	}

	/**
	 * Makes the track at index current and prepares it; an index of -1 stops instead.
	 */
	private void load(int index, int seekTo) {
		AudioItem item = playlist.getItem(index);
		// An index of -1, from the end of a list without repeat, gives no item and stops playback.
		if (item == null) {
			stop();
			return;
		}
		// Stops the old track's position ticks before switching.
		handler.removeCallbacks(positionUpdater);
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		}
		// reset returns the player to its idle state, which setDataSource requires.
		player.reset();
		prepared = false;
		pendingSeek = seekTo;
		// The new index and item become current, and are broadcast, before the source is opened,
		// so a failure below still leaves the new track current.
		playlist.setCurrentIndex(index);
		currentItem = item;
		broadcastTrackChanged(index);
		sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
		try {
			// Only a remote item that the bound cache marks as downloaded uses the cached path;
			// with no cache bound, the path is null.
			String cached = item.isRemote() && cache != null && cache.isDownloaded(item.getUri()) ? cache.getFilePath(item.getUri()) : null;
			// When fileExists is false for the path, the item plays as if it were not cached.
			if (FileUtils.fileExists(cached)) {
				player.setDataSource(cached);
			} else if (item.isAsset()) {
				String folder = playlist.getFolder();
				// Example: folder "tracks" and URI "a.mp3" give "tracks/a.mp3"; an empty or null
				// folder uses the URI as it is.
				String path = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
				AssetFileDescriptor fd = getAssets().openFd(path);
				// The offset and length pick the asset out of the package file.
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				player.setDataSource(item.getUri());
			}
			// Set before prepareAsync, so a seekTo during preparation is kept in pendingSeek.
			setState(PlayerState.Preparing);
			// Asynchronous: either onPrepared or onError follows later.
			player.prepareAsync();
		} catch (IOException e) {
			fail(e.getMessage());
		} catch (IllegalArgumentException e) {
			fail(e.getMessage());
		}
	}

	private void start() {
		player.start();
		setState(PlayerState.Playing);
		// Removing before posting keeps only one tick loop, and its first broadcast goes out right
		// away.
		handler.removeCallbacks(positionUpdater);
		handler.post(positionUpdater);
	}

	private void pause() {
		// Cleared even when not playing, so a track still preparing will stop in Paused.
		playWhenReady = false;
		if (state == PlayerState.Playing) {
			player.pause();
			handler.removeCallbacks(positionUpdater);
			broadcastPosition(getPosition());
			setState(PlayerState.Paused);
		} else if (state == PlayerState.Preparing) {
			// The player is left alone here; onPrepared sees playWhenReady is false and stays
			// paused.
			setState(PlayerState.Paused);
		}
	}

	/**
	 * Stopping forgets the position, so the track starts over when played again.
	 */
	private void stop() {
		// Stopping an already stopped player does nothing and broadcasts nothing.
		if (state != PlayerState.Stopped) {
			release();
			broadcastPosition(0);
			setState(PlayerState.Stopped);
		}
	}

	private void release() {
		handler.removeCallbacks(positionUpdater);
		if (player != null) {
			// reset keeps the MediaPlayer object for reuse; it is only released in onDestroy.
			player.reset();
		}
		prepared = false;
		pendingSeek = -1;
	}

	private void fail(String message) {
		release();
		setState(PlayerState.Stopped);
		// With no message, the default error text names the current track.
		broadcastError(message != null ? message : getString(R.string.error_playing, currentItem.getTitle()));
	}

	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// A position of 0 or less needs no seek, because playback starts at the beginning.
		if (pendingSeek > 0) {
			player.seekTo(pendingSeek);
		}
		pendingSeek = -1;
		if (playWhenReady) {
			start();
		} else {
			// The position is sent first, so a paused screen shows where playback will resume.
			broadcastPosition(getPosition());
			setState(PlayerState.Paused);
		}
	}

	/**
	 * The playlist's repeat and shuffle modes give the next track; -1 (the end without repeat)
	 * stops.
	 */
	public void onCompletion(MediaPlayer mp) {
		// When the next index is -1, load stops playback.
		load(playlist.next(AdvanceMode.AUTOMATIC), -1);
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail(null);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void setState(PlayerState newState) {
		state = newState;
		// Runs even when notifyChanges is false, so the playlist always holds the current state.
		update();
		if (notifyChanges) {
			Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
			intent.putExtra(EXTRA_STATE, newState.name());
			intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
			// Sent as a parcelled copy, which is why receivers compare items with isSameItem.
			intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
			sendBroadcast(intent);
		}
	}

	private void broadcastPosition(int position) {
		Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
		// The URI tells receivers which track this position belongs to.
		intent.putExtra(EXTRA_FILE, currentItem.getUri());
		intent.putExtra(EXTRA_SEEK_POSITION, position);
		sendBroadcast(intent);
	}

	private void broadcastTrackChanged(int index) {
		Intent intent = newBroadcast(BROADCAST_TRACK_CHANGED);
		intent.putExtra(EXTRA_TRACK_INDEX, index);
		sendBroadcast(intent);
	}

	private void broadcastError(String message) {
		Intent intent = newBroadcast(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	private static Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Gives the playlist the player's state, which the list reads for its rows and menus.
	 */
	public void update() {
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
	}

	/**
	 * Drops the track the player holds, without a broadcast; the PLAY that follows loads it again.
	 */
	public void reset() {
		release();
		// Set directly, which skips setState's broadcast.
		state = PlayerState.Stopped;
		update();
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
	}

	public void setNotifyChanges(boolean notifyChanges) {
		this.notifyChanges = notifyChanges;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public ShuffleMode getShuffleMode() {
		// With no playlist, SEQUENTIAL is reported.
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	/**
	 * Seeks the prepared track, or keeps the position for the track being prepared.
	 */
	public void seekTo(int position) {
		if (prepared) {
			player.seekTo(position);
			broadcastPosition(position);
		} else if (state == PlayerState.Preparing) {
			// A seek while neither prepared nor preparing, for example when stopped, is dropped.
			pendingSeek = position;
		}
	}

	public PlayerState getPlayerState() {
		return state;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public int getCurrentIndex() {
		return playlist != null ? playlist.getCurrentIndex() : -1;
	}

	public String getNowPlayingText() {
		String title = currentItem.getTitle();
		// A null or empty title gives the no-track text.
		return title != null && title.length() > 0 ? title : getString(R.string.no_track);
	}

	/** In milliseconds; 0 while no track is prepared. */
	public int getPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	/** In milliseconds; 0 while no track is prepared. */
	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isIdle() {
		return state == PlayerState.Stopped;
	}

	public boolean isActive() {
		// Both Paused and Preparing count as active.
		return state != PlayerState.Stopped;
	}

	public boolean isPrepared() {
		return prepared;
	}
}
