/*
 * Shows a podcast's episode list and lets the user play, stream, download, rewind, delete or share
 * episodes, or set them as ringtone, notification or alarm sounds. In onStart the activity binds
 * to an audio player service and an audio cache service and registers broadcast receivers for the
 * cache, the player, the ringtone setter and the playlist manager; onStop undoes all of it.
 * Playlists are loaded, expanded and saved by sending intents to a playlist manager service, with
 * the playlist itself handed over through a static setter on that manager, and adoptPlaylist
 * passes a new playlist on to the audio service. Context menu items carry the list position as
 * their item id, and indexOffset turns that position back into a playlist index. Track info is
 * fetched by a background task behind a progress dialog and shown in a second dialog, and its
 * fields survive recreation through the saved state bundle.
 */
package com.mivorio.dev86290.app219486;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * The ActionBarSherlock list activity supplies getListView and setListAdapter for the episode
 * list, and the activity handles the player control buttons itself through onClick.
 */
public class Podcast8875 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in both onCreateDialog and onPrepareDialog,
	 * so each id must keep the same meaning in both.
	 */
	private static final int DIALOG_PREFERENCES_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
	/**
	 * Shared by all instances; when false, onCreateContextMenu leaves out the "download and play"
	 * and "download" entries but still offers cancel and stream.
	 */
	private static boolean showDownloadOptions = true;
	
	// Context menu groups
	static final int MENU_GROUP_SHARE = 4;
	/**
	 * Each group id selects the action in onContextItemSelected, while the item id within the
	 * group is the list position the menu was opened on.
	 */
	static final int MENU_GROUP_TRACK_INFO = 6;
	static final int MENU_GROUP_SET_RINGTONE = 1;
	static final int MENU_GROUP_SET_NOTIFICATION = 2;
	static final int MENU_GROUP_SET_ALARM = 3;
	static final int MENU_GROUP_PLAY_FILE = 11;
	static final int MENU_GROUP_DOWNLOAD_FILE = 12;
	static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	static final int MENU_GROUP_STREAM_FILE = 14;
	static final int MENU_GROUP_PLAY_CACHED_FILE = 15;
	static final int MENU_GROUP_PAUSE_CACHED_FILE = 16;
	static final int MENU_GROUP_STOP_CACHED_FILE = 17;
	static final int MENU_GROUP_REWIND_CACHED_FILE = 18;
	static final int MENU_GROUP_DELETE_CACHED_FILE = 19;

	/**
	 * -1 means no theme has been loaded yet; onCreate asks ActionBarHelper for one only in that
	 * case.
	 */
	int theme = -1;

	private static HomeAsUpHelper frostingFactory = new HomeAsUpHelper();

	/**
	 * Refreshed from the user's preferences on every onStart.
	 */
	private PlayMode playerType = PlayMode.STREAM;
	/**
	 * Created lazily by setRepeatMode and reused, so repeated taps replace the shown text instead
	 * of queueing one toast per tap.
	 */
	private Toast toast = null;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;

	AudioService audioService; 
	/**
	 * audioServiceBinding marks a bind request in flight so startAudioService does not bind a
	 * second time; onStop unbinds when either flag is set and clears both.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;

	/**
	 * onContextItemSelected acts on the ringtone, notification and alarm groups only when the
	 * matching flag is true, and the share entry is added and handled only while canShare is true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;

	/**
	 * Last text given to setTrackTitle; it is kept even when the title view is absent so
	 * onSaveInstanceState can store it and onCreate can put it back.
	 */
	private String statusText;
	
	/**
	 * Chooses between wiring a ShareActionProvider into the share item and removing that item in
	 * onCreateOptionsMenu.
	 */
	private boolean shareActionEnabled = false;
	
	/**
	 * True while the track info dialog is on screen; saved and restored so the dialog's contents
	 * can be rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * trackInfoItem is the item whose info is being loaded or shown, and trackInfoTask is the
	 * running loader, cancelled in onDestroy.
	 */
	boolean trackInfoPending = false;
	BackgroundTask trackInfoTask;
	AudioItem trackInfoItem;

	/**
	 * Used to post error runnables from onPrepareDialog so they run after dialog preparation has
	 * returned.
	 */
	private final Handler handler = new Handler();
	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	CacheLoadTask cacheTask;

	/**
	 * Screen rotation recorded in onCreate.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this); 

	private Podcast8875_AudioServiceReceiver audioServiceReceiver; 
	/**
	 * Set when a refresh spinner is requested before the options menu exists; onCreateOptionsMenu
	 * shows the spinner once the refresh item is available.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Whether the options menu keeps its refresh item; it is set for expandable playlists and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;

	private boolean playlistIsExpandable;

	private Podcast8875_SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Built in the constructor with a callback that holds this activity.
	 */
	CallbackHolder playbackHelper;
	private MenuItem refreshMenuItem;

	Runnable progressRunnable = new ProgressRunnable(this);
	AudioCacheService audioCacheService;
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
	CacheStore playlistListener;
	private Podcast8875_PlaylistManagerReceiver playlistManagerReceiver;

	Playlist playlist;
	/**
	 * When true, the next updateList that has both a playlist and a bound audio service may start
	 * track 0, then clears the flag.
	 */
	boolean pendingAutoScroll;
	/**
	 * List view scroll state, stored by onSaveInstanceState, read back in onRestoreInstanceState
	 * and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	private Podcast8875_AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Added to a list position to get a playlist index, in list clicks and in both context menu
	 * callbacks.
	 */
	private int indexOffset;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	
	
	public Podcast8875() {
		super();
		// The helper needs a reference to this activity, so it is created here rather than in a
		// field initializer.
		playbackHelper = new CallbackHolder(new HolderCallback(this));
	}
	/**
	 * Looks up the title view once and caches it; playTrack and onStop clear the cache so the next
	 * call finds the view again.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	/**
	 * Builds the text shared for an item: title, then an optional parenthesised album, artist and
	 * date, then the URI, all inside the listening_to string. A null item or one with neither
	 * title nor URI yields the string formatted with an empty status.
	 */
	private String describeItem(AudioItem item) {
		String status = "";
		
		if (item != null) {
			String t = item.getTitle();
			if (t != null && t.length() > 0) {
				status = t;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String date = item.getPubDate();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasDate = (date != null && date.length() > 0);
				// Only the fields present are joined with ", ". Example: title "Ep 1", artist
				// "Ann", no album, no date gives "Ep 1 (Ann)"; with album "Show" and a date as
				// well it gives "Ep 1 (Show, Ann, <short date>)".
				if (hasAlbum || hasArtist || hasDate) {
					status += " (";
					if (hasAlbum) {
						status += album;
						if (hasArtist) {
							status += ", " + artist;
						}
						if (hasDate) {
							status += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						status += artist;
						if (hasDate) {
							status += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						status += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					}
					status += ")";
				}
				// A title is non-empty on this branch, so a single space always separates the
				// description from the URI that follows.
				if (status.length() > 0) {
					status += " ";
				}
				status += item.getUri();
			} else {
				t = item.getUri();
				if (t != null && t.length() > 0) {
					status = item.getUri();
				}
			}
		}
		status = getString(R.string.listening_to, status);
		return status;
	}
	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid
	 * and the item is not a live stream, and shows a toast for the first failure. Otherwise it
	 * starts SetRingtoneService with the item, the playlist folder and the RingtoneManager type;
	 * the outcome arrives later through ringtoneReceiver.
	 */
	private void setRingtone(int itemIndex, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// This local shadows the field and only reflects whether the device has a
						// phone radio; notification and alarm sounds may still be set without one.
						boolean canSetRingtone = tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						if (!canSetRingtone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent extras = new Intent(this, SetRingtoneService.class);
							extras.putExtra("com.mivorio.dev86290.app219486.SetRingtoneService.AUDIO_ITEM", audioItem);
							extras.putExtra("com.mivorio.dev86290.app219486.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							extras.putExtra("com.mivorio.dev86290.app219486.SetRingtoneService.RINGTONE_TYPE", type);
							startService(extras);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws IllegalArgumentException for any type other than the
			// three RingtoneManager types used here.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Asks the playlist manager to load the saved playlist file, passing the maximum age in
	 * milliseconds; the result is reported by broadcast to playlistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMs) {
		Intent loadPlaylist = new Intent("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.action.LOAD", null, this, Podcast8875_PlaylistManager.class);
		loadPlaylist.putExtra("com.mivorio.dev86290.app219486.PlaylistManager.extra.FILENAME", "Podcast8875_playlist.json");
		loadPlaylist.putExtra("com.mivorio.dev86290.app219486.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
		startService(loadPlaylist); 
	}
	
	/**
	 * Creates the episode adapter the first time and afterwards only swaps its playlist and, when
	 * bound, its cache store. It then restores the scroll position saved by saveListState and may
	 * start playback once.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			// Create the list adapter and bind it to the list view
			if (getListAdapter() == null) {
				setListAdapter(new EpisodeAdapter(this, playlist, audioCacheService));
			} else {
				EpisodeAdapter ad = (EpisodeAdapter)getListAdapter();
				if (ad != null) {
					ad.setPlaylist(playlist);
					if (audioCacheService != null) {
						ad.setCacheStore(audioCacheService);
					}
				}
			}
			// Restore the scroll position
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// listIndex is the first visible position and listTop the pixel offset of its top
				// edge, so position 4 with offset -12 puts item 4 twelve pixels above the top of
				// the list.
				int position = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, offset);
			}
			if (pendingAutoScroll && playlist != null && audioService != null) {
				boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());
				// Autoplay happens when the player is idle, or when it is paused on a different
				// playlist; a player paused on this same playlist is left alone.
				boolean shouldAutoplay = audioService.isIdle() || (audioService.isPaused() && !playlistIsCurrent);
				if (shouldAutoplay) {
					playTrack(0);
				}
				// The flag is cleared only once a playlist and the audio service are both present,
				// so an earlier call leaves it set for a later updateList.
				pendingAutoScroll = false;
			}
		}
	}
	/**
	 * Applies the mode to the audio service and to the playlist, stores its enum name under
	 * REPEAT_MODE in a named preferences file, and shows status as a toast. Menu callers pass
	 * null, so they get no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String status) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app219486.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if (status != null && status.length() > 0 && status != null && status.length() > 0) {
			// Reusing one Toast lets quick repeated taps replace the message rather than stack
			// several toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(status);
				toast.show();
			}
		}
	}
	// Returns whether the cached copy of the given file exists on disk
	boolean isCachedFileAvailable(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}
	/**
	 * Marks the track current, then sends the play intent for it to the audio service and binds if
	 * not yet bound. Needs the list adapter that updateList sets, because the item is read from
	 * the adapter.
	 */
	final void playTrack(int trackNumber) {
		if (playlist != null) {
			// The current index is set before the playlist is handed to the service, so the
			// service sees the chosen track.
			playlist.setCurrentIndex(trackNumber);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackNumber);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.update();
			audioService.setPlayWhenReady(true);
			Intent extras = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			extras.putExtra("com.mivorio.dev86290.app219486.extra.TRACK_INDEX", trackNumber);
			if (audioCacheService != null) {
				// A stored position of 0 or more from the cache service is sent as SEEK_TO so
				// playback resumes there; a negative value means none and adds no extra.
				int s = audioCacheService.getItemIndex(audioItem.getUri());
				if (s >= 0) {
					extras.putExtra("com.mivorio.dev86290.app219486.extra.SEEK_TO", s);
				}
			}
			startService(extras);
			// The next setTrackTitle looks the view up again.
			trackTitleView = null;
			// Bind to audio service and transmit info about currently playing track
			if (!audioServiceBound) {
				audioServiceBinding = true;
				// Binding with the same intent as the start request, so the bound connection can
				// report on the track just requested.
				bindService(extras, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
	}
	// Hands a newly loaded playlist to the audio service, keeping the current track where it can be found
	final void adoptPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepareUpdate();
				// When the service's playlist is not this activity's playlist, the new one is
				// adopted only if it is the same playlist as the service's; otherwise the method
				// returns and the service keeps what it plays.
				if (!oldPlaylist.matches(playlist)) {
					if (!oldPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int track = oldPlaylist.getCurrentIndex();
					// The old index is kept only while it still points at the item the service is
					// playing; otherwise the item is searched in the new playlist, first as an
					// item and then by URI. Example: old index 3, but the playing item sits at 5
					// in the new list, so track becomes 5.
					if (track == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(track), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							track = newPlaylist.indexOf(currentItem);
							if (track == -1) {
								track = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							track = -1;
						}
					}
					// -1 or an index beyond the new playlist leaves its current index unchanged.
					if (newPlaylist.isValidIndex(track)) {
						newPlaylist.setCurrentIndex(track);
					}
				}
				// Whenever the service already had a playlist, its player state is copied so the
				// new playlist shows the same playing, paused or stopped state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.update();
		}
	}
	/**
	 * Gives the readable name used in ringtone error toasts; any type but notification, alarm or
	 * ringtone throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: "+type);
		}
		return name;
	}
	/**
	 * Builds a fresh playlist with fixed settings, publishes it as the manager's current playlist,
	 * and asks the manager to expand it from the track resource arrays and save it to the playlist
	 * file. The refresh spinner runs until hideRefreshProgress is called.
	 */
	final void expandPlaylist() {
		Intent loadPlaylist = new Intent("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast8875_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setFolder("Podcast8875/podcast_playlist_219486_86290_8875")
			.setRefreshMode(RefreshMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev86290.app219486.Podcast8875_Episode")
			.build();
		if (newPlaylist != null) {
			Podcast8875_PlaylistManager.setCurrentPlaylist(newPlaylist);
			loadPlaylist.putExtra("com.mivorio.dev86290.app219486.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast8875_track_files);
			loadPlaylist.putExtra("com.mivorio.dev86290.app219486.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast8875_track_titles);
			loadPlaylist.putExtra("com.mivorio.dev86290.app219486.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast8875_track_descriptions);
			loadPlaylist.putExtra("com.mivorio.dev86290.app219486.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast8875_track_types);
			loadPlaylist.putExtra("com.mivorio.dev86290.app219486.PlaylistManager.extra.FILENAME", "Podcast8875_playlist.json");
			loadPlaylist.putExtra("com.mivorio.dev86290.app219486.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(loadPlaylist); 
			showRefreshProgress();
		} else {
			// If no playlist could be built, the list is redrawn with the playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
    }
	/**
	 * The returned mode is passed to PlaylistBuilder and compared by the shuffle toggle in
	 * onClick.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
    	return shuffleMode;
    }
	/**
	 * Stores the first visible position and its child's top offset for updateList, plus the
	 * playlist's player state and current index, in this activity's private preferences. Called
	 * from onPause and before a refresh.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View header = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int offset = header == null ? 0 : header.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	/**
	 * True only when a bound service is playing a playlist that isSameAs this one; the prev and
	 * next buttons use it to decide whether to steer the service or just move the local cursor.
	 */
	final boolean isPlayingThisPlaylist() {
    	return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()); 
    }
	/**
	 * Builds the share text in order of preference: the service's now-playing text plus the
	 * current item's URI while the service is active, then the playlist's current item via
	 * describeItem, and last the show title.
	 */
	private Intent createShareIntent() {
    	// Share episode and/or player status
    	String status = "";
    	if (audioService != null && audioService.isActive()) {
    		String nowPlaying = audioService.getNowPlayingText();
	    	// The no_track placeholder counts as nothing playing, so it is never shared.
	    	if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
	    		status = getString(R.string.listening_to, nowPlaying);
	    	}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (status.length() > 0) {
					status += " ";
				}
				status += audioItem.getUri();
			}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			status = describeItem(playlist.getCurrentItem()); 
		}
		if (status.length() == 0) {
			String showTitle = ActionBarHelper.getTitle(this, theme);
			status = getString(R.string.listening_to, showTitle);
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, status);
		
		return sendIntent;
	}
	/**
	 * With the refresh item available the spinner replaces its icon now; otherwise the request is
	 * remembered and onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	/**
	 * Also clears the deferred request, so a spinner asked for before the menu existed will not
	 * appear later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	/**
	 * The playlist is published on the manager before the SAVE intent is sent, and the manager's
	 * reply arrives by broadcast.
	 */
	final void savePlaylist() {
		Intent savePlaylist = new Intent("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.action.SAVE", null, this, Podcast8875_PlaylistManager.class);
		savePlaylist.putExtra("com.mivorio.dev86290.app219486.PlaylistManager.extra.FILENAME", "Podcast8875_playlist.json");
		Podcast8875_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylist); 
	}
	/**
	 * Binds rather than starts the service; BIND_AUTO_CREATE creates it if needed. The two flags
	 * stop repeated onStart calls from stacking bindings.
	 */
	final void startAudioService() {
		// Bind to audio service and transmit info about currently playing track
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent extras = new Intent("com.mivorio.dev86290.app219486.audio.action.START", null, this, AudioService.class);
   			extras.putExtra("com.mivorio.dev86290.app219486.extra.PLAYER_TYPE", 2);
			bindService(extras, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	@Override protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		// No request codes are handled here; the result only goes to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override public void onBackPressed() {
		// The ad helper runs before super, which finishes the activity.
		ActivityAdHelper.onBackPressed(this);
		super.onBackPressed();
	}
	/**
	 * Handles the player buttons. Play and the arrow buttons go to the audio service when it can
	 * take them, while prev and next only move the local cursor when the service plays some other
	 * playlist.
	 */
	@Override public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// The service is given this playlist first so the play intent's track index
					// refers to it.
					audioService.setPlaylist(playlist);
					audioService.update();
					Intent extras = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, track index 0 is sent.
					extras.putExtra("com.mivorio.dev86290.app219486.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					extras.putExtra("com.mivorio.dev86290.app219486.extra.PLAYER_TYPE", 2);
					startService(extras);
					Analytics.trackEvent("Podcast", "Play", "Podcast8875");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					// Only the highlighted track in the list moves; no playback starts.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again; with no
				// playlist the mode counts as OFF, so the first tap sets ONE_TRACK on the service
				// only.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * The menu item id is the list position set in onCreateContextMenu, so index is the playlist
	 * index. Every known group reports handled even when its checks fail; an id of -1 or an
	 * unknown group goes to the superclass.
	 */
	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int index = itemId + indexOffset;
			switch (item.getGroupId()) {
			case MENU_GROUP_SET_RINGTONE:
				if (canSetRingtone) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_SET_NOTIFICATION:
				if (canSetNotification) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_SET_ALARM:
				if (canSetAlarm) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE:
				if (canShare) {
					Intent shareIntent = null;
					if (playlist != null) {
						// The item is fetched without an isValidIndex check; menus are only built
						// for valid indexes in onCreateContextMenu.
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String status = describeItem(audioItem);
							if (status.length() == 0) {
								status = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, status);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Remembering the item lets onPrepareDialog for the progress dialog start
						// the matching loader, and lets onSaveInstanceState keep it.
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
				break;
			case MENU_GROUP_PLAY_FILE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// The third argument matches the AUTOPLAY extra of the fallback
							// intent: true here starts playback once the download finishes, false
							// in the download-only case.
							audioCacheService.requestDownload(audioItem.getUri(), false, true);
						} else {
							// When the cache service is not bound, the request goes out as an
							// intent instead, which starts the service if it is not running.
							Intent extras = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							extras.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", audioItem.getUri());
							extras.putExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", true);
							startService(extras);
						}
						Analytics.trackEvent("Podcast", "Play", "Podcast8875");
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD_FILE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), false, false);
							// This break leaves the switch, so the fallback intent is not sent as
							// well, and handled is still set to true.
							break;
						}
						Intent extras = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						extras.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", audioItem.getUri());
						extras.putExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", false);
						startService(extras);
					}
				}
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case MENU_GROUP_STREAM_FILE:
				playTrack(index);
				Analytics.trackEvent("Podcast", "Play", "Podcast8875");
				break;
			case MENU_GROUP_PLAY_CACHED_FILE:
				playTrack(index);
				Analytics.trackEvent("Podcast", "Play", "Podcast8875");
				break;
			case MENU_GROUP_PAUSE_CACHED_FILE:
				// Pause and stop only apply when this playlist is the service's and the chosen
				// index is its current track.
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.update();
					audioService.setPlayWhenReady(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case MENU_GROUP_STOP_CACHED_FILE:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.update();
					audioService.setPlayWhenReady(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case MENU_GROUP_REWIND_CACHED_FILE:
				if (audioService != null && playlist != null) {
					boolean rewound;
					// For the track now playing, the player seeks to 0 and the stored position is
					// reset; for any other track only the stored position is reset. Nothing
					// changes when neither service can act, and the list is redrawn only when
					// something did.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.update();
						audioService.setPlayWhenReady(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemIndex(playlist.getItemUri(index), 0);
						}
						rewound = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemIndex(playlist.getItemUri(index), 0);
						rewound = true;
					} else {
						rewound = false;
					}
					if (rewound) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_GROUP_DELETE_CACHED_FILE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
							// Leaves the switch once the bound service has deleted the item,
							// skipping the fallback intent.
							break;
						}
						Intent extras = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						extras.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", audioItem.getUri());
						startService(extras);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	/**
	 * Restores the track info and menu flags from the bundle, then loads, builds or waits for the
	 * playlist according to the playlist manager's state. The list view is registered for context
	 * menus here.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		Analytics.initialize(this);
		if (theme == -1) {
			theme = ActionBarHelper.loadTheme(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, frostingFactory.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, theme);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB with alpha 0x7F, a roughly half transparent dark grey over the background.
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved loading item means the progress dialog was up, so track info is being
			// restored even if the info dialog itself was not showing.
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Puts the saved title back, as the title view is not restored by the bundle.
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		pendingAutoScroll = false;
		// Nothing is requested when the manager is already loading or expanding; its broadcast
		// will deliver the playlist.
		if (!Podcast8875_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// Accept a cached playlist up to one day old unless a track info dialog is being restored
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A non-expandable playlist is built at once from the fixed folder and shown
				// without the manager.
				playlist = new PlaylistBuilder(this)
					.setFolder("Podcast8875/podcast_playlist_219486_86290_8875")
					.setContext(this)
					.setRefreshMode(RefreshMode.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev86290.app219486.Podcast8875_Episode")
					.build();
				updateList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// On first creation the expandable flag is read fresh; on recreation the restored
				// values are kept.
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this);
			}
			// An expansion already under way shows the spinner, which the menu applies once it
			// exists if needed.
			if (Podcast8875_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// While this activity is in front, the volume keys change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityAdHelper.attachAds(this, (LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE, false);
		AppSetup.setUp(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	/**
	 * Builds the context menu from the item's cache and player state. Without a bound cache
	 * service only the header and the share entry appear.
	 */
	@Override public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because only the list view is registered for context menus.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position;
		int index = indexOffset + position;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// This branch covers downloadable remote items not yet in the cache; local files,
				// items that cannot be downloaded and items already downloaded take the else
				// branch.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile() && !audioCacheService.isDownloaded(audioItem.getUri())) {
					if (showDownloadOptions) {
						String uri = audioItem.getUri();
						CacheStatus status;
						// Download entries appear unless the item is queued, downloading,
						// downloaded or playing. Example: status STREAMING offers "download" but
						// not "download and play", since it is already playing from the network.
						boolean canDownload = audioCacheService != null
								&& (status = audioCacheService.getStatus(uri)) != CacheStatus.QUEUED
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING;
						if (canDownload) {
							if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
								menu.add(MENU_GROUP_PLAY_FILE, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(MENU_GROUP_DOWNLOAD_FILE, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					String uri = audioItem.getUri();
					boolean downloading = audioCacheService != null && audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
					if (downloading) {
						menu.add(MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheStatus status;
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing; a DOWNLOADING item gets only the cancel entry here.
					boolean canStream = audioCacheService != null
							&& (status = audioCacheService.getStatus(uri)) != CacheStatus.STREAMING
							&& status != CacheStatus.DOWNLOADING
							&& status != CacheStatus.DOWNLOADED
							&& status != CacheStatus.PLAYING;
					if (canStream) {
						menu.add(MENU_GROUP_STREAM_FILE, info.position, 0, R.string.audio_context_menu_stream);
					}
					boolean isCurrent = audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isCurrent && audioService.isPlaying()) {
						menu.add(MENU_GROUP_PAUSE_CACHED_FILE, info.position, 0, R.string.audio_context_menu_pause);
					}
					// For the current track, stop appears while playing or paused and rewind once
					// the position is past 0; for other tracks rewind appears when the cache holds
					// a saved position above 0.
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(MENU_GROUP_STOP_CACHED_FILE, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND_CACHED_FILE, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getItemIndex(audioItem.getUri()) > 0) {
						menu.add(MENU_GROUP_REWIND_CACHED_FILE, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					boolean isCurrent = audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					// This branch reads the playlist's stored player state, not the service's, to
					// pick play, pause and stop.
					PlayerState state = playlist.getPlayerState();
					if (!isCurrent || state != PlayerState.Playing) {
						menu.add(MENU_GROUP_PLAY_CACHED_FILE, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrent) {
						// Pause is offered while the track is preparing too, so a slow start can
						// still be halted.
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(MENU_GROUP_PAUSE_CACHED_FILE, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(MENU_GROUP_STOP_CACHED_FILE, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND_CACHED_FILE, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getItemIndex(audioItem.getUri()) > 0) {
						menu.add(MENU_GROUP_REWIND_CACHED_FILE, info.position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete is offered only for items actually in the cache.
					if (audioItem != null && audioCacheService.isDownloaded(audioItem.getUri())) {
						menu.add(MENU_GROUP_DELETE_CACHED_FILE, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (canShare) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	/**
	 * Each dialog is built once per id, and onPrepareDialog fills it every time it is shown. The
	 * inflated track info view is kept so onPrepareDialog and onSaveInstanceState can reach its
	 * fields.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PREFERENCES_ID:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this))
				.setOnCancelListener(new TrackInfoCancelListener(this))
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackInfoLoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	/**
	 * Inflates the menu, then either wires a ShareActionProvider holding the current share intent
	 * or removes the share item. The refresh item is kept and captured only when needRefreshAction
	 * is set.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					// Share choices are recorded in this history file so the provider can rank
					// recent targets.
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addCommonItems(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				// Applies a spinner requested before the menu existed.
				showRefreshProgress();
			}
		} else {
			// Clearing the reference makes later showRefreshProgress calls defer instead of
			// touching a removed item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Cancels any track info load with interruption and drops references to it and to the service,
	 * and clears the background image's drawables so they are not held once the activity goes.
	 */
	@Override protected void onDestroy() {
		ActivityAdHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	/**
	 * Opens the episode screen for the tapped item through the ad helper. FLAG_ACTIVITY_CLEAR_TOP
	 * reuses an episode screen already in the task instead of stacking another, and the playlist
	 * is published on the manager for that screen.
	 */
	@Override protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = indexOffset + position;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast8875_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast8875_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityAdHelper.runWithInterstitial(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(listView, view, position, id);
	}
	/**
	 * Items this method does not handle fall through to ActionBarHelper and then to the
	 * superclass.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so the reloaded list returns to the same place.
			saveListState();
			expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast8875");
			Analytics.logEvent("Podcast", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on: {
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			handled = false;
			break;
		}
		case R.id.shuffle_mode_off: {
			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			handled = false;
			break;
		}
		case R.id.repeat_mode_off:
			// Repeat items report handled only when a playlist exists to change.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// Only a track of the playlist the service is playing can be opened; otherwise the
				// user gets a toast.
				if (playlistIsCurrent && currentTrack != -1) {
					Intent intent = new Intent(this, Podcast8875_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrack);
					Podcast8875_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
	@Override protected void onPause() {
		ActivityAdHelper.onPause(this);
		super.onPause();
		// Saving on every pause keeps the scroll position and current track even if the process is
		// later killed.
		saveListState();
		retainingInstance = false;
	}
	/**
	 * Track info dialog: each optional field shows its heading, line and text only when the value
	 * is non-empty, and the title falls back to a placeholder. Loading dialog: starts the loader
	 * that fits the item. Live streams use StreamTitleFetcher on the URI, assets use MetadataLoadTask
	 * on the opened file, and anything else uses UrlInfoLoader.
	 */
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Posting defers the scroll to a later pass of the message loop, after the
						// description text has been laid out.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// Live streams query the stream's URI with a 15000L argument, assets read their
				// metadata from the packaged file, and other items are loaded by URL.
				if (audioItem.getTrackType().isLiveStream()) {
					trackInfoItem = audioItem;
					TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
					StreamTitleFetcher loader = new StreamTitleFetcher(callback, 15000L);
					trackInfoTask = loader;
					loader.execute(new String[] { audioItem.getUri() });
				} else {
					trackInfoItem = audioItem;
					TrackInfoListener callback = new TrackInfoListener(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
						trackInfoTask = metadataTask;
						try {
							String path = audioItem.getUri();
							// A dialog restored while the playlist still loads has no folder yet.
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "a" and URI "b.mp3" give "a/b.mp3"; a null or empty
							// folder uses the URI alone.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
							// openFd can throw IOException, for example when the asset is missing.
							metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e) {
							e.printStackTrace();
							// Clearing the task and item keeps onSaveInstanceState from storing a
							// load that failed; the error runnable is posted rather than run while
							// the dialog is still being prepared.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new AssetErrorRunnable(this, audioItem));
							}
						}
					} else {
						UrlInfoLoader urlTask = new UrlInfoLoader(callback);
						trackInfoTask = urlTask;
						urlTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				if (handler != null) {
					// With no item there is nothing to load, so the failure is handled in a posted
					// runnable and logged.
					handler.post(new NullItemRunnable(this));
				}
				Analytics.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_PREFERENCES_ID) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	/**
	 * The "go to current track" item shows only when the bound service plays this playlist and a
	 * current track exists.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		if (gotoItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoItem.setVisible(playlistIsCurrent && currentTrack != -1);
			} else {
				gotoItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * For expandable playlists, asks the manager what it did last: an expanded playlist is
	 * expanded again, a saved one is reloaded if no older than one day, and any other status
	 * changes nothing.
	 */
	@Override protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			ActivityAdHelper.onRestart();
			PlaylistStatus playlistStatus = Podcast8875_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	/**
	 * The framework calls this after onStart, so the list state is kept in listState and applied
	 * in onResume.
	 */
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	@Override protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityAdHelper.onResume(this);
	}
	@Override public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	/**
	 * Stores the list scroll state and every track info and menu field that onCreate reads back
	 * under the same keys.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save position in list
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll offset is written only while the dialog shows; otherwise the key is
		// absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				int scrollY = scrollView.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}
	/**
	 * Binds both services and registers four receivers, each guarded by its flag or null check so
	 * a repeated onStart never binds or registers twice. onStop releases all of them in turn.
	 */
	@Override protected void onStart() {
		super.onStart();
		ActivityAdHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), theme);
		// Get the user's audio preferences
		playerType = PodcastPreferences.getPlayMode(this);

		// Bind to the audio service and the audio cache service
		startAudioService();
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent extras = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(extras, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}	

		// Register to receive audio cache messages
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast8875_AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		// Register to receive audio service general status
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev86290.app219486.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev86290.app219486.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev86290.app219486.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev86290.app219486.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev86290.app219486.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast8875_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		// Register to receive messages from SetRingtoneService.
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev86290.app219486.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev86290.app219486.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast8875_SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Register to receive messages from PlaylistManager.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev86290.app219486.Podcast8875.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast8875_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		Analytics.startSession(this, "Podcast");
	}
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache task, unbinds both services and unregisters every receiver. The adapter loses its
	 * cache store before the cache service is unbound, so its rows keep no reference to the
	 * unbound service.
	 */
	@Override protected void onStop() {
		super.onStop();
		if (playlistIsExpandable) {
			if (!Podcast8875_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// Disconnect from audio service
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		EpisodeAdapter adapter = (EpisodeAdapter)getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore((CacheStore)null);
		}
		if (audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		if (audioCacheReceiver != null) {
			// Unregister download receiver and release resources
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			// Unregister player receiver and release resources
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			// Unregister SetRingtoneService receiver and release resources
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			// Unregister PlaylistManager receiver and release resources
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached views are dropped, and the spinner and its deferred flag are cleared, before
		// the ad and analytics sessions close.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityAdHelper.onStop(this);
		Analytics.endSession(this);
	}
	@Override protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
