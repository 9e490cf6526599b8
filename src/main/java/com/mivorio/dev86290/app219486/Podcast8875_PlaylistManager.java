/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one request at a
 * time, and reports each outcome by broadcast. onHandleIntent dispatches on the intent action:
 * LOAD reads a stored file through loadPlaylist, EXPAND rebuilds the shared current playlist with
 * tracks from string-array resources, and SAVE writes it out through savePlaylist. Each step
 * records a PlaylistStatus through setStatus, both in a field and in shared preferences, so the
 * static helpers can report progress to other components. CANCEL is caught in onStartCommand,
 * which sets flags that the running request checks.
 */
package com.mivorio.dev86290.app219486;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast8875_PlaylistManager extends IntentService
{
    public static final String ACTION_LOAD =
			"com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
			"com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE =
	        "com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL =
			"com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED =
			"com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR =
			"com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED =
			"com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String PREFS_NAME =
			"com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager";
    public static final String PREFS_STATUS = "STATUS";
	
    public static final String EXTRA_FILENAME =
			"com.mivorio.dev86290.app219486.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.mivorio.dev86290.app219486.PlaylistManager.extra.MAX_AGE_MILLISECS"; 
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev86290.app219486.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev86290.app219486.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev86290.app219486.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev86290.app219486.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev86290.app219486.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev86290.app219486.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS =
			"com.mivorio.dev86290.app219486.PlaylistManager.extra.STATUS";

	/**
	 * The product is 86,400,000, well inside int range, so the int arithmetic widens to long
	 * without overflow.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;		// one day
	
    /**
     * Static, so a loaded or expanded playlist outlives this service instance; LOAD and EXPAND
     * replace it, EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark this object
     * cancelled while the worker thread is using it.
     */
    private volatile PlaylistFile fileBuilder;
	private volatile PlaylistBuilder builder;
	/**
	 * Set only by a CANCEL request in onStartCommand; the LOAD and EXPAND branches check it.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the value last written to preferences; broadcastError and the not-loaded broadcast
	 * send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null unless the file loaded and is fresh enough. A file that reports ERROR sets
	 * ERROR_LOADING; if loading was cancelled, no status is set here and it stays LOADING.
	 */
	private Playlist loadPlaylist(String name, long maxAgeMillisecs) {
		Playlist p = null;

		fileBuilder = new PlaylistFile();
		if (fileBuilder != null) {
			PlaylistFile playlistFile = fileBuilder;
			try {
				// The time is taken before reading, so a slow read does not add to the age.
				long now = System.currentTimeMillis();
				playlistFile.loadFromStorage(this, name);
				if ( !(playlistFile.isCancelled() || playlistFile.status == FileStatus.ERROR) ) {
					long age = now - playlistFile.timestamp;
					// A limit of zero or less accepts any age. With the default of 86,400,000 ms,
					// a file written 90,000,000 ms ago is STALE, and a timestamp later than now
					// gives a negative age, which is also STALE.
					if (maxAgeMillisecs <= 0 || age >= 0 && age <= maxAgeMillisecs) {
						p = new Playlist(playlistFile, this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.status == FileStatus.ERROR) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}
	
	/**
	 * Reads from preferences rather than a field, so any component can ask without reaching this
	 * service; with no stored value it returns UNKNOWN. A stored string that names no constant
	 * makes valueOf throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS)) {
			s = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return s;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		
		// No playlist, or a null or empty filename, skips writing and ends in ERROR_SAVING with an
		// error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileBuilder = new PlaylistFile(playlist);
			try {
				if (fileBuilder != null) {
					PlaylistFile playlistFile = fileBuilder;
					playlistFile.status = FileStatus.RUNNING;
					DataOutputStream stream = null;
					try {
						stream = new DataOutputStream(new BufferedOutputStream(
								openFileOutput(filename, Context.MODE_PRIVATE)));
						playlistFile.writeTo(stream);
						playlistFile.status = FileStatus.DONE;
					} catch (IOException ex) {
						playlistFile.status = FileStatus.ERROR;
						// Rethrown so the outer catch skips the SAVED broadcast and the method
						// ends in ERROR_SAVING.
						throw ex;
					} finally {
						// The nested finally closes the stream even if flush throws, and an
						// IOException from flush or close also reaches the outer catch, after DONE
						// was already set.
						if (stream != null) {
							try {
								stream.flush();
							} finally {
								stream.close();
							}
						}
					}
					// Reached only after the stream is closed, so the file is complete when
					// receivers hear of it.
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
				}
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// commit writes synchronously, so readStatus in another component sees the new value as
		// soon as this returns.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name, so callers set the status first to say which step failed.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			broadcast.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcast);		
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Podcast8875_PlaylistManager() {
		super("Podcast8875_PlaylistManager");
    }

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the file object is left alone so a write in progress is not
		// cut short; otherwise a pending or running file step is marked CANCELLED for the worker
		// to see.
		if (status != PlaylistStatus.SAVING && fileBuilder != null
				&& (fileBuilder.status == FileStatus.PENDING || fileBuilder.status == FileStatus.RUNNING)) {
			fileBuilder.status = FileStatus.CANCELLED;
		}
		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
    	super.onDestroy();
	}

	@Override
    protected void onHandleIntent(Intent intent) {
		String filename;
        Playlist playlist;
        long maxAgeMillisecs;

		if (intent == null)
			return;
		String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			filename = intent.getStringExtra(EXTRA_FILENAME);
            maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DEFAULT_MAX_AGE_MILLISECS);
            if (filename != null && !"".equals(filename)) {
                playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is checked before the result, so a CANCEL that arrived during the
				// read reports CANCELLED_LOADING even if a playlist came back.
				if (cancelled || (fileBuilder != null && fileBuilder.isCancelled())
						|| (builder != null && builder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast so receivers can fetch it through
						// getCurrentPlaylist.
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					}
				} else {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why nothing loaded: STALE, NOT_FOUND or
					// ERROR_LOADING.
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
				}
            } else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
        } else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
            playlist = currentPlaylist;
            if (playlist != null) {
				// Taken now so the error broadcasts below still carry the id after playlist is set
				// to null.
				String id = playlist.getId();
                // Each id falls back to 0 when absent, and all four are passed to getStringArray
                // with no check.
                int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test; savePlaylist then rejects it, so EXPANDED is
				// followed by ERROR_SAVING and an error broadcast.
				boolean saveAfterExpanding = !"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					playlist = null;
				} else if (playlist != null) {
					Resources res = getResources();
					if (res != null) {
						builder = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
						if (builder != null) {
							String[] files = res.getStringArray(filesRes);
							String[] titles = res.getStringArray(titlesRes);
							String[] descriptions = res.getStringArray(descriptionsRes);
							String[] trackTypes = res.getStringArray(trackTypesRes);
							// The new playlist keeps the id, title, description, options, existing
							// tracks and extras of the current one, then appends tracks from the
							// four parallel arrays.
							playlist = builder.setDescription(playlist.getDescription()).with(playlist.getOptions())
									.with(playlist.getTracks()).with(playlist.getExtras())
									.addTracks(files, titles, descriptions, trackTypes).build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
				// As in LOAD, a CANCEL during the build wins over a built result.
				if (builder != null && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(broadcast);
					}
					// Runs after the expanded broadcast on this same worker thread, so the status
					// moves on from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
						savePlaylist(playlist, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
            } else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again when its checks pass; a missing current playlist or
			// filename ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			playlist = currentPlaylist;
			filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as each start arrives, while onHandleIntent takes
		// queued intents one at a time, so a cancel handled here reaches the request already
		// running instead of waiting behind it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (fileBuilder != null) {
				fileBuilder.status = FileStatus.CANCELLED;
			}
			if (builder != null) {
				builder.cancel();
			}
			// Stopping leads to onDestroy, which cancels any file or build work that is still
			// pending or running.
			this.stopSelf();
		}
		// The superclass still queues the CANCEL intent, and its branch in onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
