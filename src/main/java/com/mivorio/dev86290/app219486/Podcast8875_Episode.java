/*
 * Shows one episode of the current podcast playlist and drives its playback and download through
 * two bound services. onStart fetches the playlist, displays the selected track, binds the audio
 * service and the audio cache service, and registers three broadcast receivers. The connection
 * callbacks store the service references and refresh the seek bar and menus. The play and pause
 * buttons open a context menu, and its items and the options menu become direct service calls or
 * started intents. Receivers compare each broadcast with the shown track's URI before updating
 * status text, seek bar, download bar and menus, and onStop saves the cache file, unbinds and
 * unregisters everything.
 */
package com.mivorio.dev86290.app219486;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast8875_Episode extends SherlockActivity {
    /**
     * Static switch read by onCreateContextMenu and onPrepareOptionsMenu. While false, the two
     * download context items (ids 11 and 12) are not offered and onPrepareOptionsMenu hides the
     * download, cancel and delete options.
     */
    private static boolean downloadEnabled = true;

    /**
     * Shared across instances; onCreate asks it whether the action bar should show home-as-up for
     * the "list" key.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    /**
     * Stays -1 until onCreate loads a theme index through ActionBarHelper. A value of 0 or more
     * selects the action bar title, and the same index labels the analytics event sent from
     * showTrack.
     */
    int themeIndex = -1;

    /** The track to show on the screen */
    int trackIndex = -1;

    /** Whether sharing is enabled */
    private boolean shareEnabled = false;

    /**
     * Obtained from Podcast8875_PlaylistManager in onStart, onCreate or onNewIntent and null
     * before that, so nearly every method checks it before use.
     */
    Playlist playlist;

    /**
     * Mode used by the AUTO context item. It starts as STREAM and is replaced on each onStart by
     * PodcastPreferences.getPlayMode. In startPlayback, STREAM plays a remote item directly, and
     * any other mode requests a download first when canDownload allows.
     */
    PlayMode playerType = PlayMode.STREAM;

    /**
     * audioService is set by onServiceConnected and cleared by onServiceDisconnected or onStop.
     * audioServiceBound is true once connected. audioServiceBinding is true from bindService until
     * a callback arrives, so onStart does not bind twice and onStop still unbinds a connection
     * that has not come up yet.
     */
    AudioService audioService;
    boolean audioServiceBound;
    private boolean audioServiceBinding;

    /**
     * Same three-field pattern as the audio service (reference, connected flag, pending-bind
     * flag), maintained by AudioCacheServiceConnection, onStart and onStop. While audioCache is
     * null, download-related menu items are hidden and several actions fall back to intents.
     */
    AudioCacheService audioCache;
    boolean audioCacheBound;
    private boolean audioCacheBinding;

    /** Used to refresh the content */
    final Handler handler = new Handler();

    /**
     * These four options-menu items are looked up in onCreateOptionsMenu and stay null until the
     * menu is first created, so every method that toggles them checks for null.
     */
    private MenuItem gotoCurrentItem;

    private MenuItem downloadItem;

    private MenuItem cancelDownloadItem;

    private MenuItem deleteItem;

    /**
     * The text views, download bar, buttons container and the two buttons are found lazily on
     * first use and then cached. onStop clears statusView and seekBar so their next use looks them
     * up again.
     */
    private TextView statusView;

    TextView currentTimeView;

    private TextView totalTimeView;

    ProgressBar downloadProgress;

    private View buttonsView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * Created and registered in onStart only while null, and unregistered and nulled in onStop, so
     * at most one of each receiver is registered at a time.
     */
    private AudioServiceReceiver audioServiceReceiver;

    private FileDownloaderReceiver downloaderReceiver;

    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Both listeners do the same thing, opening the clicked view's context menu, so the menu items
     * decide the action. setPlayButtons swaps which instance is attached to the buttons container.
     */
    private PlayButtonListener playButtonListener = new PlayButtonListener();

    private PauseButtonListener pauseButtonListener = new PauseButtonListener();

    /**
     * Set from audioCache.isInitialised() when the cache service connects and reset to false on
     * disconnect.
     */
    boolean cacheReady;

    private ImageView backgroundImage;

    /**
     * Package-visible so the receivers can set its progress directly. showPlaybackProgress looks
     * it up again on every call, while other code goes through getSeekBar or the cached field.
     */
    SeekBar seekBar;

    /**
     * Each connection object is created once per activity because onStop must pass the same
     * instance to unbindService that onStart or startAudioService passed to bindService.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);

    private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);

    private class AudioServiceConnection implements ServiceConnection {
        final Podcast8875_Episode activity;

        AudioServiceConnection(Podcast8875_Episode activity) {
            this.activity = activity;
        }

        /**
         * The cast requires the audio service to return a ServiceBinder. After storing the
         * reference and flags it redraws progress, which showPlaybackProgress skips while
         * audioService is null, so this is the first redraw with real service data.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder<AudioService> binder = (ServiceBinder<AudioService>) service;
            activity.audioService = binder.getService();

            activity.audioServiceBound = true;
            activity.audioServiceBinding = false;

            activity.showPlaybackProgress();
        }

        /**
         * Dropping the reference makes later code treat the service as absent, skipping
         * service-dependent work or using intents instead.
         */
        public void onServiceDisconnected(ComponentName name) {
            activity.audioService = null;
            activity.audioServiceBound = false;
            activity.audioServiceBinding = false;
        }
    }

    private class AudioCacheServiceConnection implements ServiceConnection {
        final Podcast8875_Episode activity;

        AudioCacheServiceConnection(Podcast8875_Episode activity) {
            this.activity = activity;
        }

        /**
         * Besides storing the cache, it records whether the cache has finished initialising and
         * recomputes the download, cancel and delete options, which stay hidden while audioCache
         * is null.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
            activity.audioCache = binder.getService();

            activity.audioCacheBound = true;
            activity.audioCacheBinding = false;
            activity.cacheReady = activity.audioCache.isInitialised();

            activity.updateMenuItems();
        }

        /**
         * Mirrors the connect path: the options go back to hidden through updateMenuItems because
         * audioCache is now null.
         */
        public void onServiceDisconnected(ComponentName name) {
            activity.audioCache = null;
            activity.audioCacheBound = false;
            activity.audioCacheBinding = false;
            activity.cacheReady = false;

            activity.updateMenuItems();
        }
    }

    /**
     * Built in the constructor with a callback that redraws progress. startProgressUpdates and
     * stopProgressUpdates work on its handler, tickRunnable, interval and running fields directly.
     */
    private ProgressUpdater progressUpdater;

    private class ProgressTickCallback implements ProgressUpdater.TickCallback {
        final Podcast8875_Episode activity;

        ProgressTickCallback(Podcast8875_Episode activity) {
            this.activity = activity;
        }

        /**
         * Every tick, and the final stop notification, redraws the seek bar and time labels from
         * the service or from the position cached for the URI.
         */
        public void onTick(int interval, int elapsed) {
            activity.showPlaybackProgress();
        }

        public void onStopUpdating() {
            activity.showPlaybackProgress();
        }
    }

    /**
     * showPlaybackProgress posts this 1000 ms ahead while the service is playing. Each run calls
     * showPlaybackProgress again, which reposts it, so it forms a once-per-second refresh loop
     * that ends once playback stops or the seek bar or service is gone.
     */
    Runnable seekBarUpdater = new SeekBarUpdateRunnable(this);

    private class SeekBarUpdateRunnable implements Runnable {
        final Podcast8875_Episode activity;

        SeekBarUpdateRunnable(Podcast8875_Episode activity) {
            this.activity = activity;
        }

        public void run() {
            if (activity != null) {
                activity.showPlaybackProgress();
            }
        }
    }

    public Podcast8875_Episode() {
        super();

        // The updater exists from construction on, so startProgressUpdates and stopProgressUpdates
        // find it non-null for the activity's whole life.
        progressUpdater = new ProgressUpdater(new ProgressTickCallback(this));
    }

    /**
     * Looks the seek bar up once and caches it. It returns null if the layout has no such view.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * Returns the cache's status for the URI, falling back to defaultStatus when no cache is bound
     * or the cache reports NONE. With no cache and default PLAYING the result is PLAYING; with a
     * cache reporting DOWNLOADED the result stays DOWNLOADED.
     */
    final CacheStatus getStatusOrDefault(String currentUri, CacheStatus defaultStatus) {
        CacheStatus status = CacheStatus.NONE;
        if (audioCache != null) {
            status = audioCache.getStatus(currentUri);
        }

        if (status == CacheStatus.NONE) {
            status = defaultStatus;
        }

        return status;
    }

    /**
     * Displays item trackIndex of the playlist and syncs status, seek bar, menus and play buttons
     * with the service. It does nothing if the playlist is null or has no item at that index, so
     * this.trackIndex changes only for an index with an item.
     */
    private void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                this.trackIndex = trackIndex;
                String title = item.getTitle();
                String description = item.getDescription();
                String date = "";

                // A parsable pubDate becomes an abbreviated relative span measured from now. An
                // unparsable one is shown as its raw text, and a null or empty one leaves the date
                // line hidden.
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    Date pubDate = DateParser.parse(item.getPubDate());
                    Date now = new Date();

                    if (pubDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = item.getPubDate();
                    }
                }

                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }

                TextView trackText = (TextView) findViewById(R.id.track_text);
                if (this.trackIndex != -1 && playlist != null) {
                    // Shows a 1-based position: trackIndex 0 in a 12-item playlist formats
                    // R.string.x_of_y with 1 and 12.
                    String text = getString(R.string.x_of_y, this.trackIndex + 1, playlist.getCount());

                    if (trackText != null) {
                        trackText.setText(text);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else if (trackText != null) {
                    trackText.setVisibility(View.GONE);
                }

                TextView dateText = (TextView) findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else if (dateText != null) {
                    dateText.setVisibility(View.GONE);
                }

                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    // A null description falls back to the no_description string; an empty one is
                    // shown as empty text.
                    if (description != null) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistGradient = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);

                String artist = "";

                if (artist != null && artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistGradient != null) {
                        artistGradient.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistGradient != null) {
                        artistGradient.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // Status and seek bar start from what the cache knows about this URI, before the
                // service state below may override them.
                updateStatus(item.getUri());

                updateCachedProgress(item.getUri());

                // Items without a positive duration keep the previous total time and seek bar max.
                // The duration is multiplied by 1000 for the bar, so 90 gives a max of 90000.
                // showPlaybackProgress replaces this max with audioService.getDuration() once the
                // service is prepared on this track.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatDuration(item.getDuration()));

                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                // Both visibility checks depend on the new trackIndex, so they are recomputed
                // after it changes.
                updateGotoItem();
                updateMenuItems();

                // Matches the STATE_CHANGED handling in AudioServiceReceiver. While playing, the
                // seek bar loop in showPlaybackProgress refreshes progress and the ProgressUpdater
                // is stopped; while paused the updater ticks instead; stopped resets the bar;
                // preparing shows buffering only for a remote item with no downloaded copy.
                if (audioService != null) {
                    setPlayButtons(audioService.isPlaying());

                    PlayerState state = audioService.getPlayerState();
                    if (state == PlayerState.Playing) {
                        showPlaybackProgress();
                        stopProgressUpdates();
                        setStatus(getStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        startProgressUpdates();
                        setStatus(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetSeekBar();
                        stopProgressUpdates();
                        setStatus(getStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        stopProgressUpdates();

                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(this.trackIndex);
                            if (currentItem != null && currentItem.isRemote()) {
                                if (audioCache == null || !audioCache.isDownloaded(currentItem.getUri())) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                // The event category embeds the theme title, so events are grouped per theme.
                Analytics.trackEvent("Podcast (" + ActionBarHelper.getTitle(this, themeIndex) + ")", "Show Track", title);
            }
        }
    }

    /**
     * startService keeps the service running independently of the binding. It binds only when not
     * yet bound, setting the binding flag so onStop can unbind a pending connection. When already
     * bound no connect callback will come, so progress is redrawn right away.
     */
    private void startAudioService(Intent servicIntent) {
        startService(servicIntent);

        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(servicIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            showPlaybackProgress();
        }
    }

    /**
     * Adds an item only if its id is not already in the menu, so overlapping branches of
     * onCreateContextMenu cannot add the same id twice. The ids 11 to 19 are the ones handled in
     * onContextItemSelected.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resourceId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, resourceId);
        }
    }

    /**
     * STOPPED and READY blank the status line; every other status shows its label.
     */
    private void setStatus(CacheStatus status) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }

        if (statusView != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusView.setText("");
            } else {
                statusView.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Plays or downloads the shown track. Local files and live streams play at once. A supported
     * remote item plays at once when already downloaded or when playMode is STREAM; otherwise a
     * download is requested if canDownload allows. Each play path sends the seek bar position as
     * SEEK_TO and stores it in the cache for the URI when the cache is bound.
     */
    private void startPlayback(PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // The service gets this playlist and is reset before the PLAY intent, so the
            // TRACK_INDEX extra refers to positions in this playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setNotifyChanges(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                // This path works without the cache; the seek position is stored only if the cache
                // is bound.
                if (item.isLocalFile() || item.getTrackType().isLiveStream()) {
                    Intent playIntent = new Intent("com.mivorio.dev86290.app219486.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.mivorio.dev86290.app219486.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev86290.app219486.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev86290.app219486.extra.SEEK_TO", seekPosition);

                    if (audioCache != null) {
                        audioCache.setItemIndex(item.getUri(), seekPosition);
                    }
                    setStatus(CacheStatus.PLAYING);
                    startAudioService(playIntent);
                } else if (!item.isUnsupported() && item.isRemote()) {
                    if (audioCache != null) {
                        if (audioCache.isDownloaded(item.getUri())) {
                            Intent playIntent = new Intent("com.mivorio.dev86290.app219486.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            playIntent.putExtra("com.mivorio.dev86290.app219486.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.mivorio.dev86290.app219486.extra.PLAYER_TYPE", 2);
                            int seekPosition = getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev86290.app219486.extra.SEEK_TO", seekPosition);

                            audioCache.setItemIndex(item.getUri(), seekPosition);

                            // Shows PLAYING unless the service already has this URI prepared, in
                            // which case it shows STREAMING.
                            if (audioService == null || !isCurrentUri(audioService.getCurrentItem().getUri()) || !audioService.isPrepared()) {
                                setStatus(CacheStatus.PLAYING);
                            } else {
                                setStatus(CacheStatus.STREAMING);
                            }

                            startAudioService(playIntent);
                        } else {
                            if (playMode == PlayMode.STREAM) {
                                Intent playIntent = new Intent("com.mivorio.dev86290.app219486.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.mivorio.dev86290.app219486.extra.TRACK_INDEX", trackIndex);
                                playIntent.putExtra("com.mivorio.dev86290.app219486.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev86290.app219486.extra.SEEK_TO", seekPosition);

                                audioCache.setItemIndex(item.getUri(), seekPosition);

                                // Shows STREAMING unless the service is already active on this
                                // URI, in which case it shows PLAYING.
                                if (audioService == null || !isCurrentUri(audioService.getCurrentItem().getUri()) || !audioService.isActive()) {
                                    setStatus(CacheStatus.STREAMING);
                                } else {
                                    setStatus(CacheStatus.PLAYING);
                                }

                                startAudioService(playIntent);
                            } else if (canDownload(item.getUri())) {
                                String fromUri = item.getUri();

                                if (fromUri != null && fromUri.length() > 0) {
                                    if (FileUtils.isExternalStorageMounted()) {
                                        int seekPosition = getSeekPosition();
                                        audioCache.setItemIndex(item.getUri(), seekPosition);

                                        if (!audioCache.requestDownload(fromUri, false, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons and points the container's click at the
     * matching listener. Both listeners open the same context menu.
     */
    private void setPlayButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseButtonListener : playButtonListener);
        }

        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private class PlayButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            v.showContextMenu();
        }
    }

    private class PauseButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            v.showContextMenu();
        }
    }

    /**
     * True only when the cache is bound and the URI is not QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING, so NONE, CANCELLED or ERROR allow a new download.
     */
    private boolean canDownload(String uri) {
        boolean result = false;

        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(uri);

            result = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
        }

        return result;
    }

    /**
     * True when the bound service holds a playlist that isSameAs this one, whatever track it is
     * on.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * True only for QUEUED or DOWNLOADING, a narrower set than canDownload excludes.
     */
    private boolean isDownloading(String uri) {
        boolean result = false;

        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(uri);
            result = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }

        return result;
    }

    /**
     * Also requires the service's current index to equal the shown track. pausePlayback repeats
     * the same check inline.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex;
    }

    /**
     * Null or empty URIs never match, so a broadcast without its URI extra is ignored even when
     * getCurrentUri also returns an empty string.
     */
    final boolean isCurrentUri(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    /**
     * Marks the cache entry PAUSED before sending PAUSE, and only when the service is on this
     * playlist and track, so pausing from another episode's page does nothing.
     */
    final void pausePlayback() {
        if (audioService != null && (playlist != null && playlist.isSameAs(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex)) {
            if (audioCache != null) {
                audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            }

            startService(new Intent("com.mivorio.dev86290.app219486.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Writes free text, while setStatus maps a CacheStatus to its label. It is used for buffering,
     * download progress, deletion and error messages.
     */
    final void setStatusText(String text) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }

        if (statusView != null) {
            statusView.setText(text);
        }
    }

    /**
     * Returns 0 when the seek bar is missing, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        int seekPosition = 0;

        if (getSeekBar() != null) {
            seekPosition = seekBar.getProgress();
        }

        return seekPosition;
    }

    /**
     * Leaves the status line unchanged while the cache is not bound.
     */
    final void updateStatus(String fileName) {
        if (audioCache != null) {
            setStatus(audioCache.getStatus(fileName));
        }
    }

    /**
     * This returns "" while no playlist is loaded or no track is shown. The receivers' length
     * checks treat that as no match.
     */
    final String getCurrentUri() {
        String currentUri = "";

        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                currentUri = item.getUri();
            }
        }

        return currentUri;
    }

    /**
     * Restores the saved position for the URI into the seek bar and current time. A stored value
     * of 0 or less leaves both untouched, while showPlaybackProgress resets them to zero in that
     * case.
     */
    final void updateCachedProgress(String fileName) {
        if (audioCache != null) {
            int index = audioCache.getItemIndex(fileName);
            if (index > 0 && getSeekBar() != null) {
                seekBar.setProgress(index);
                setCurrentTime(TimeFormatter.formatPosition(index));
            }
        }
    }

    /**
     * The goto item is wanted when the service runs this playlist but its current index differs
     * from the shown track. invalidateOptionsMenu runs only when visibility flips, so repeated
     * calls with the same result do not redraw the menu.
     */
    final void updateGotoItem() {
        if (gotoCurrentItem != null) {
            boolean visible = audioService != null && trackIndex != -1 && isPlaylistActive() && playlist != null && (playlist.getCurrentIndex() != trackIndex);

            boolean visibilityChanged = gotoCurrentItem.isVisible() != visible;
            if (visibilityChanged) {
                gotoCurrentItem.setVisible(visible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Keeps the download, cancel and delete options in step with cache state from service
     * callbacks and broadcasts, and invalidates the menu only if at least one visibility changed.
     * With no cache or no playlist, all three are hidden.
     */
    final void updateMenuItems() {
        boolean visibilityChanged = false;

        if (audioCache != null && playlist != null) {
            String currentUri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            // showContextMenu holds only for a remote item that is not downloaded yet; each option
            // then adds its own condition.
            boolean showContextMenu = item != null && item.isRemote() && !audioCache.isDownloaded(currentUri);

            if (downloadItem != null) {
                boolean isShowing = downloadItem.isVisible();
                boolean shouldShow = showContextMenu && canDownload(currentUri);

                if (isShowing != shouldShow) {
                    downloadItem.setVisible(shouldShow);
                    visibilityChanged = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean isShowing = cancelDownloadItem.isVisible();
                // Here cancel requires DOWNLOADING exactly, while onPrepareOptionsMenu also shows
                // it for QUEUED.
                boolean shouldShow = showContextMenu && (audioCache != null && audioCache.getStatus(currentUri) == CacheStatus.DOWNLOADING);

                if (isShowing != shouldShow) {
                    cancelDownloadItem.setVisible(shouldShow);
                    visibilityChanged = true;
                }
            }

            if (deleteItem != null) {
                boolean isShowing = deleteItem.isVisible();
                boolean shouldShow = showContextMenu && audioCache.isDownloaded(getCurrentUri());

                if (isShowing != shouldShow) {
                    deleteItem.setVisible(shouldShow);
                    visibilityChanged = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                visibilityChanged = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                visibilityChanged = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                visibilityChanged = true;
            }
        }

        if (visibilityChanged) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Used when playback stops or moves to another track: the bar goes to zero and the current
     * time reads 0:00.
     */
    final void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Redraws playback progress for the shown track. If the service is not prepared or is on
     * another track or playlist, the bar shows the position cached for the URI, or zero. Otherwise
     * it takes the service's duration and position, updates the total time, and schedules another
     * redraw one second later while playing. Nothing happens while the service is unbound or the
     * bar is missing.
     */
    final void showPlaybackProgress() {
        // Looked up afresh on every call, so the field is valid again after onStop has cleared it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            boolean playingThisFile = (playlist != null && playlist.isSameAs(audioService.getPlaylist()) && (audioService.getCurrentIndex() == trackIndex));

            if (!audioService.isPrepared() || !playingThisFile) {
                // With no cache or no item only the bar is reset; the time label keeps its
                // previous text.
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if (audioCache != null && item != null) {
                    int seekPosition = audioCache.getItemIndex(item.getUri());
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.formatPosition(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            } else {
                // Max and progress both come from the service, so they are on the same scale. A
                // position or duration of 0 or less shows 0:00.
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatPosition(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatPosition(duration));
                } else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekBarUpdater, 1000);
                }
            }

            // A new change listener replaces the previous one on every redraw.
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

            // The pause button appears only when the service is playing this very track; playback
            // of a different track shows the play button.
            setPlayButtons(audioService.isPlaying() && playingThisFile);
        }
    }

    /**
     * Start automatic progress updates.
     */
    final void startProgressUpdates() {
        // Schedules the first tick after the updater's interval and sets running, so a second call
        // while running does not post a duplicate tick.
        if (progressUpdater != null) {
            ProgressUpdater updater = progressUpdater;
            if (!updater.running) {
                updater.handler.postDelayed(updater.tickRunnable, updater.interval);
                updater.running = true;
            }
        }
    }

    /**
     * Stop automatic progress updates.
     */
    final void stopProgressUpdates() {
        // Does nothing until setCurrentTime or similar code has looked up currentTimeView.
        // Removing the tick and clearing running lets a later startProgressUpdates post again, and
        // the current time label is made visible.
        if (progressUpdater != null && currentTimeView != null) {
            ProgressUpdater updater = progressUpdater;
            updater.handler.removeCallbacks(updater.tickRunnable);
            updater.running = false;
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ad handling runs first, and then the activity is finished directly instead of taking the
     * default back behaviour.
     */
    @Override
    public void onBackPressed() {
        ActivityAdHelper.onBackPressed(this);
        finish();
    }

    /**
     * Handles the ids that onCreateContextMenu adds; any other id goes to the superclass and its
     * result is returned.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = true;

        switch (menuItem.getItemId()) {
            // STREAM forces streaming. AUTO passes the preference-based playerType, which may
            // download before playing.
            case 14: // STREAM
                startPlayback(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast8875");
                break;
            case 15: // AUTO
                startPlayback(playerType);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast8875");
                break;
            case 16: // PAUSE
                // pausePlayback repeats this check, so this guard only skips the call.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                break;
            case 17: // STOP
                if (isPlaylistActive()) {
                    startService(new Intent("com.mivorio.dev86290.app219486.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            case 18: // REWIND
                if (isPlaylistActive()) {
                    // Seeks the service to 0 and clears the stored position of the playlist's
                    // current item. The visible bar is reset only if the shown track is the one
                    // playing.
                    audioService.seekTo(0);

                    if (audioCache != null && playlist != null) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null) {
                            audioCache.setItemIndex(item.getUri(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            // With the cache bound the request goes straight to it; otherwise an intent starts the
            // cache service with the URI and an AUTOPLAY extra. The third requestDownload argument
            // matches that flag: true here, false for DOWNLOAD.
            case 11: // DOWNLOAD_AND_PLAY
                if (audioCache != null) {
                    audioCache.requestDownload(getCurrentUri(), false, true);
                } else {
                    Intent requestIntent = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    requestIntent.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", getCurrentUri());
                    requestIntent.putExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", true);
                    startService(requestIntent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast8875");
                break;
            case 12: // DOWNLOAD
                if (audioCache != null) {
                    audioCache.requestDownload(getCurrentUri(), false, false);
                } else {
                    Intent requestIntent = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    requestIntent.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", getCurrentUri());
                    requestIntent.putExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", false);
                    startService(requestIntent);
                }
                break;

            // Cancelling has no intent fallback, so it does nothing without a bound cache.
            case 13: // CANCEL
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUri());
                }
                break;

            // Without a bound cache a DELETE intent carries the URI to the cache service instead.
            case 19: // DELETE
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUri());
                } else {
                    Intent requestIntent = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    requestIntent.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", getCurrentUri());
                    startService(requestIntent);
                }
                break;

            default:
                handled = super.onContextItemSelected(menuItem);
                break;
        }

        return handled;
    }

    /**
     * Sets up the layout, status text colour, button listeners and context menu registration,
     * theme and action bar, and restores the track from saved state. Service binding and receivers
     * wait for onStart.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.podcast_episode_podcast8875);

        Analytics.initialize(this);

        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            try {
                // Short #rgb or #argb forms are expanded by doubling each digit, so #abc becomes
                // #aabbcc. Other lengths reach Color.parseColor unchanged, and a value it rejects
                // leaves the default text colour.
                String color = "#bebebe";
                if (color.charAt(0) == '#') {
                    switch (color.length()) {
                        case 4:
                        case 5:
                            // Expand short forms such as #rgb to #rrggbb
                            String expanded = "#";
                            for (int i = 1; i < color.length(); i++) {
                                char digit = color.charAt(i);
                                expanded = expanded + digit + digit;
                            }
                            color = expanded;
                            break;
                    }
                }
                statusText.setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException ex) {
                // Ignore
            }
        }

        // All three views register for the context menu because the play and pause listeners call
        // showContextMenu on whichever view was clicked.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playButtonListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseButtonListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // The theme is loaded only once per instance. A themeIndex below 0 makes the title fall
        // back to the app name.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.loadTheme(this, "com.mivorio.dev86290.app219486.Podcast8875");
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setDisplayOptions(ab, true, themeHelper.shouldUseHomeAsUp(this, "list"));

            if (themeIndex >= 0) {
                ab.setTitle(ActionBarHelper.getTitle(this, themeIndex));
            } else {
                ab.setTitle(getString(R.string.app_name));
            }
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // The "Track" key is written by onSaveInstanceState, and Bundle.getInt returns 0 if it is
        // absent. The track is shown here only if a playlist is already set; otherwise onStart
        // shows it.
        if (state != null) {
            this.trackIndex = state.getInt("Track");

            if (playlist != null && trackIndex != -1) {
                showTrack(this.trackIndex);
            }
        }

        // Runs only when a playlist is set and no index was restored. It re-reads the manager's
        // current playlist and shows the intent's TRACK_INDEX, which defaults to -1.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast8875_PlaylistManager.getCurrentPlaylist();

                showTrack(selectedTrack);
            }
        }

        ActivityAdHelper.attachAds(this, (android.widget.LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);

        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Rebuilt each time the menu opens, so items reflect current cache and service state. Remote
     * items without a downloaded copy get download, cancel and stream choices; other items get
     * play. Pause and stop need the service on this track, rewind needs seek progress above 0, and
     * delete needs a downloaded copy. Nothing is added until the cache is bound and a playlist is
     * set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCache != null && playlist != null) {
                AudioItem track = playlist.getItem(trackIndex);

                if (track != null && track.isRemote() && !audioCache.isDownloaded(getCurrentUri())) {
                    if (downloadEnabled && canDownload(getCurrentUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if (isDownloading(getCurrentUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    String currentUri = getCurrentUri();
                    boolean canStream = true;

                    if (audioCache != null) {
                        CacheStatus status = audioCache.getStatus(currentUri);

                        // Streaming is offered unless the URI is STREAMING, DOWNLOADING,
                        // DOWNLOADED, PLAYING or PAUSED, so QUEUED still allows it.
                        canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
                    }

                    if (canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    // isCurrentTrackPlaying returns false while audioService is null, so
                    // audioService.isPlaying() is reached only with a bound service.
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    if (audioService != null) {
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }

                        if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }

                        if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    } else {
                        // Here audioService is null, so isCurrentTrackPlaying is false and play is
                        // always added without dereferencing the service.
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                    }
                }

                // Reads the cached field, which stays null after onStop until something looks the
                // bar up again.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                if (audioCache.isDownloaded(getCurrentUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Dialog id 0 is built by DialogFactory and refreshed by it in onPrepareDialog; other ids go
     * to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            case 0:
                result = DialogFactory.createDialog(this);
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Inflates the options menu and keeps the goto, download, cancel and delete items for the
     * update methods. With sharing enabled the share action gets a text/plain intent built from
     * the shown item; otherwise the share item is removed. ActionBarHelper appends its common
     * items last.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {

            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {

                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    // Falls back to the activity title when there is no playlist, and to an empty
                    // string when the track index has no item.
                    String shareTextTitle = getTitle().toString();
                    AudioItem currentAudioItem;

                    if (playlist != null) {
                        // Get the current item.
                        currentAudioItem = playlist.getItem(trackIndex);

                        if (currentAudioItem != null) {

                            // Build a string representing the current item.
                            shareTextTitle = currentAudioItem.getTitle();

                            final String artist = currentAudioItem.getArtist();
                            final String album = currentAudioItem.getAlbum();
                            final String pubDate = currentAudioItem.getPubDate();

                            final boolean hasArtist = !(artist == null || artist.length() <= 0);
                            final boolean hasAlbum = !(album == null || album.length() <= 0);
                            final boolean hasPubDate = !(pubDate == null || pubDate.length() <= 0);

                            // Builds a parenthesised suffix. With artist, album and a parsable
                            // date the text reads title (artist, album, date) followed by a space
                            // and the URI. Without an artist it starts from the album, and with
                            // only a date it holds just the date.
                            if (hasArtist || hasAlbum || hasPubDate) {

                                shareTextTitle += " (";

                                if (hasArtist) {
                                    shareTextTitle += artist;

                                    if (hasAlbum) {
                                        shareTextTitle += ", " + album;
                                    }

                                    if (hasPubDate) {
                                        Date date = DateParser.parse(pubDate);

                                        if (date != null) {
                                            shareTextTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }

                                } else if (hasAlbum) {

                                    shareTextTitle += album;

                                    if (hasPubDate) {
                                        Date date = DateParser.parse(pubDate);

                                        if (date != null) {
                                            shareTextTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasPubDate) {
                                    Date date = DateParser.parse(pubDate);

                                    if (date != null) {
                                        shareTextTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                shareTextTitle += ")";
                            }

                            // Append the item's location.
                            shareTextTitle += " " + currentAudioItem.getUri();
                        } else {
                            shareTextTitle = "";
                        }
                    }

                    // Final share intent to send all this information to the share handler.
                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The composed text is inserted into the listening_to string resource.
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareTextTitle));

                    shareProvider.setShareIntent(sendIntent);
                }
            }
        } else {

            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonItems(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Ads are released before the superclass teardown. The background image view then drops its
     * drawables and the field is cleared.
     */
    @Override
    protected void onDestroy() {
        ActivityAdHelper.onDestroy(this);
        super.onDestroy();

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Replaces the stored intent so later getIntent calls, including in onStart, see the new one.
     * The manager's playlist replaces the old one only when non-null, and a TRACK_INDEX of -1
     * leaves the shown track unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);

            Playlist newList = Podcast8875_PlaylistManager.getCurrentPlaylist();

            if (newList != null) {
                playlist = newList;
            }

            int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
            if (selectedTrack != -1) {
                showTrack(selectedTrack);
            }
        }
    }

    /**
     * Several options repeat context actions (stop, download, cancel, rewind, delete) with the
     * same service calls or intent fallbacks. goto_current_track jumps to the playlist's current
     * index or shows a toast when there is none or no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        showTrack(index);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.stop:
                if (isPlaylistActive()) {
                    startService(new Intent("com.mivorio.dev86290.app219486.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            case R.id.preferences:
                // The chosen play mode is read back in onStart, which runs again when this
                // activity returns to the foreground.
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            case R.id.download:
                if (audioCache != null) {
                    audioCache.requestDownload(getCurrentUri(), false, false);
                } else {
                    Intent requestIntent = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    requestIntent.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", getCurrentUri());
                    requestIntent.putExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", false);
                    startService(requestIntent);
                }
                break;
            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUri());
                }
                break;
            case R.id.rewind:
                if (isPlaylistActive()) {
                    audioService.seekTo(0);

                    if (audioCache != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCache.setItemIndex(currentItem.getUri(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUri());
                } else {
                    Intent requestIntent = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    requestIntent.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", getCurrentUri());
                    startService(requestIntent);
                }
                break;
            // ActionBarHelper gets the first chance at ids not handled here.
            default:
                if (!ActionBarHelper.onOptionsItemSelected(this, item)) {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityAdHelper.onPause(this);
        super.onPause();
    }

    /**
     * Only id 0 is refreshed, matching onCreateDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    /**
     * Runs each time the options menu is prepared and sets visibilities every time, while
     * updateMenuItems only toggles on change. The goto item needs the service on this playlist
     * with a current index other than the shown track; the download group also needs
     * downloadEnabled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                boolean visible = samePlaylist && index != -1 && (index != trackIndex);
                gotoCurrentItem.setVisible(visible);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        if (downloadEnabled && audioCache != null && playlist != null) {
            String currentUri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean showContextMenu = item != null && item.isRemote() && !audioCache.isDownloaded(currentUri);

            if (downloadItem != null) {
                downloadItem.setVisible(showContextMenu && canDownload(currentUri));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(showContextMenu && isDownloading(currentUri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(showContextMenu && audioCache.isDownloaded(getCurrentUri()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }

            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Nothing extra to restore here; the Track value is read from the same bundle in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityAdHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the shown index under "Track" so onCreate can show the same episode after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("Track", trackIndex);
    }

    /**
     * Loads the playlist, shows a track, reads the play mode preference, binds both services,
     * registers the three receivers and redraws progress. Binding is asynchronous, so the
     * showPlaybackProgress call here does nothing until audioService is set; the connection
     * callback calls it again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityAdHelper.onStart(this);

        if (playlist == null) {
            playlist = Podcast8875_PlaylistManager.getCurrentPlaylist();

            playlist = Podcast8875_PlaylistManager.getCurrentPlaylist();
        }

        // A remembered trackIndex takes priority over the intent's TRACK_INDEX, and a missing
        // extra (-1) shows nothing.
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(this.trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
                    if (selectedTrack != -1) {
                        showTrack(selectedTrack);
                    }
                }
            }
        }

        playerType = PodcastPreferences.getPlayMode(this);

        // The binding flag keeps a second onStart before the connection arrives from binding
        // again. BIND_AUTO_CREATE creates the service for the binding; startAudioService starts it
        // separately when playback begins.
        if (!audioServiceBound) {
            if (!audioServiceBinding) {
                audioServiceBinding = true;
                Intent startIntent = new Intent("com.mivorio.dev86290.app219486.audio.action.START", null, getApplicationContext(), AudioService.class);
                // The same PLAYER_TYPE value 2 goes with every PLAY intent and is the value
                // AudioServiceReceiver requires in STATE_CHANGED broadcasts.
                startIntent.putExtra("com.mivorio.dev86290.app219486.extra.PLAYER_TYPE", 2);

                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        if (!audioCacheBound) {
            if (!audioCacheBinding) {
                audioCacheBinding = true;
                Intent startIntent = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
                bindService(startIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Each filter lists the actions its receiver's onReceive branches on, plus the default
        // category.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app219486.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app219486.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app219486.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app219486.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev86290.app219486.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app219486.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev86290.app219486.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev86290.app219486.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app219486.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver(this);

            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app219486.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver(this);

            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, intentFilter);
            }
        }

        showPlaybackProgress();

        Analytics.startSession(this, "Podcast Episode");
    }

    /**
     * Saves the cache to Podcast8875_cache.dat through the bound cache or a SAVE_CACHE intent,
     * then undoes the onStart setup: both services are unbound, the receivers are unregistered and
     * the cached views are dropped.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (audioCache != null) {
            audioCache.saveCacheFile("Podcast8875_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev86290.app219486.extra.FILENAME", "Podcast8875_cache.dat");

            startService(intent);
        }

        // Unbinds when bound or still binding, since bindService was called in either case.
        // Resetting the flags lets the next onStart bind again.
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);

            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCache = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cleared so the next lookups find the views again; the other cached views are kept.
        statusView = null;
        seekBar = null;

        ActivityAdHelper.onStop(this);
        Analytics.endSession(this);
    }

    /**
     * Holds the activity it updates and is registered only between onStart and onStop. Each branch
     * ignores broadcasts whose URI extra does not match the shown track, except LOADED, which
     * matches the cache file name onStop saves.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast8875_Episode activity;

        public AudioCacheServiceReceiver(Podcast8875_Episode activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
                if (fileName != null && fileName.equals("Podcast8875_cache.dat")) {
                    activity.updateMenuItems();
                }
            } else if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    activity.updateMenuItems();
                }
            } else if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev86290.app219486.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    if (activity.downloadProgress == null) {
                        activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                    }

                    if (activity.downloadProgress != null) {
                        activity.downloadProgress.setVisibility(View.GONE);
                    }

                    activity.updateMenuItems();

                    // With AUTOPLAY the finished download is played at once and marked PLAYING;
                    // otherwise it is marked DOWNLOADED. When the service is bound its current
                    // position goes into the cache entry with the status; without it the -1
                    // sentinel selects setStatus alone.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", false);
                    if (autoplay) {
                        Intent playIntent = new Intent("com.mivorio.dev86290.app219486.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);

                        activity.setStatus(CacheStatus.PLAYING);

                        if (activity.audioCache != null && fromUri != null && activity.playlist != null) {
                            int itemIndex = activity.audioService != null ? activity.audioService.getPosition() : -1;
                            if (itemIndex != -1) {
                                activity.audioCache.setItemStatus(fromUri, itemIndex, CacheStatus.PLAYING);
                            } else {
                                activity.audioCache.setStatus(fromUri, CacheStatus.PLAYING);
                            }
                        }

                        // This PLAY intent carries TRACK_INDEX and PLAYER_TYPE but no SEEK_TO,
                        // unlike the intents built in startPlayback.
                        playIntent.putExtra("com.mivorio.dev86290.app219486.extra.TRACK_INDEX", activity.trackIndex);
                        playIntent.putExtra("com.mivorio.dev86290.app219486.extra.PLAYER_TYPE", 2);
                        activity.startAudioService(playIntent);
                    } else {
                        activity.setStatus(CacheStatus.DOWNLOADED);

                        if (activity.audioCache != null && fromUri != null && activity.playlist != null) {
                            int itemIndex = activity.audioService != null ? activity.audioService.getPosition() : -1;
                            if (itemIndex != -1) {
                                activity.audioCache.setItemStatus(fromUri, itemIndex, CacheStatus.DOWNLOADED);
                            } else {
                                activity.audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    activity.setStatusText(context.getString(R.string.status_deleted));

                    if (activity.handler != null) {
                        // After 4500 ms the handler runs a StatusResetRunnable built with this
                        // receiver.
                        activity.handler.postDelayed(new StatusResetRunnable(this), 4500);
                    }

                    Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    activity.setStatus(CacheStatus.CANCELLED);
                    activity.updateMenuItems();
                }
            } else if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        activity.setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        activity.setStatus(CacheStatus.ERROR);
                    }

                    activity.updateMenuItems();
                }
            } else if ("com.mivorio.dev86290.app219486.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This broadcast names the item in the FILE extra rather than FROM_URI.
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILE");

                if (fileName != null && fileName.length() > 0 && fileName.equals(activity.getCurrentUri())) {
                    String statusText = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.STATUS");
                    if (statusText != null) {
                        // valueOf throws IllegalArgumentException unless the STATUS extra is the
                        // exact name of a CacheStatus constant.
                        CacheStatus status = CacheStatus.valueOf(statusText);
                        activity.setStatus(status);
                        activity.updateMenuItems();
                    }
                }
            }

        }
    }

    /**
     * Reacts to audio service broadcasts for the shown track. State changes drive buttons, status
     * and progress updates, position changes move the bar and are stored in the cache, a track
     * change switches the shown episode, and errors set ERROR.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast8875_Episode activity;

        public AudioServiceReceiver(Podcast8875_Episode activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app219486.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.STATE");
                int streamType = intent.getIntExtra("com.mivorio.dev86290.app219486.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev86290.app219486.extra.CURRENT_ITEM");

                // Acts only for PLAYER_TYPE 2, the value this activity sends, and only when the
                // playlist's current index is the shown track and the broadcast item isSameItem as
                // that current item. Anything else resets the bar, shows play and stops the
                // updater.
                if (streamType == 2 && activity.playlist != null && currentItem != null && (activity.playlist.getCurrentIndex() == activity.trackIndex) && AudioItem.isSameItem(currentItem, activity.playlist.getCurrentItem())) {
                    // The STATE extra must name a PlayerState constant; valueOf throws otherwise,
                    // including when the extra is missing.
                    PlayerState state = PlayerState.valueOf(stateString);

                    activity.setPlayButtons(state == PlayerState.Playing);

                    if (state == PlayerState.Playing) {
                        activity.showPlaybackProgress();
                        activity.stopProgressUpdates();
                        activity.setStatus(activity.getStatusOrDefault(activity.getCurrentUri(), CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        activity.startProgressUpdates();
                        activity.setStatus(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        activity.resetSeekBar();
                        activity.stopProgressUpdates();
                        activity.setStatus(activity.getStatusOrDefault(activity.getCurrentUri(), CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        activity.stopProgressUpdates();

                        if (activity.playlist != null) {
                            AudioItem item = activity.playlist.getItem(activity.trackIndex);
                            if (item != null && item.isRemote()) {
                                if (activity.audioCache == null || !activity.audioCache.isDownloaded(item.getUri())) {
                                    activity.setStatusText(activity.getString(R.string.buffering));
                                }
                            }
                        }
                    }

                    // The goto option is recomputed only on entering Playing.
                    if (PlayerState.valueOf(stateString) == PlayerState.Playing) {
                        activity.updateGotoItem();
                    }
                } else {
                    activity.resetSeekBar();
                    activity.setPlayButtons(false);
                    activity.stopProgressUpdates();
                }

            } else if ("com.mivorio.dev86290.app219486.broadcast.POSITION_CHANGED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILE");

                if (activity.isCurrentUri(fileName)) {
                    // The position is stored per URI so showPlaybackProgress and
                    // updateCachedProgress can restore it later, for example after the activity
                    // restarts.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app219486.extra.SEEK_POSITION", 0);
                    if (activity.getSeekBar() != null) {
                        activity.seekBar.setProgress(seekPosition);
                        activity.setCurrentTime(TimeFormatter.formatPosition(seekPosition));
                    }

                    if (activity.audioCache != null) {
                        activity.audioCache.setItemIndex(fileName, seekPosition);
                    }
                }

            } else if ("com.mivorio.dev86290.app219486.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Do nothing

            } else if ("com.mivorio.dev86290.app219486.broadcast.TRACK_CHANGED".equals(action)) {
                // A missing TRACK_INDEX gives -1, which is still passed on to showTrack when it
                // differs from the shown index. showTrack changes nothing unless the playlist has
                // an item at that index.
                int selectedTrack = intent.getIntExtra("com.mivorio.dev86290.app219486.extra.TRACK_INDEX", -1);
                if (selectedTrack != activity.trackIndex) {
                    activity.showTrack(selectedTrack);
                }

            } else if ("com.mivorio.dev86290.app219486.broadcast.ERROR".equals(action)) {
                // The error status is shown only while the service is bound.
                if (activity.audioService != null) {
                    activity.setStatus(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Shows download progress for the shown URI from downloader broadcasts and hides the download
     * bar on cancel or error, refreshing the menus each time.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final Podcast8875_Episode activity;

        public FileDownloaderReceiver(Podcast8875_Episode activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app219486.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev86290.app219486.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev86290.app219486.extra.TOTAL_BYTES", 0);

                    // With a known total, the message shows progress of total and the bar is
                    // scaled through TimeFormatter.formatBytes; the bar stays visible only while
                    // progress is below total. Without a total only the downloaded size is shown
                    // and the bar is left alone.
                    if (totalBytes > 0) {
                        String message = TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                        activity.setStatusText(message);

                        int progress = TimeFormatter.formatBytes(progressBytes);
                        int total = TimeFormatter.formatBytes(totalBytes);

                        if (activity.downloadProgress == null) {
                            activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                        }
                        if (activity.downloadProgress != null) {
                            activity.downloadProgress.setMax(total);
                            activity.downloadProgress.setProgress(progress);
                            activity.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        String message = TimeFormatter.formatSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
                        activity.setStatusText(message);
                    }

                    // Menus are refreshed on every progress broadcast so the download and cancel
                    // options follow the cache status.
                    activity.updateMenuItems();
                }
            } else if ("com.mivorio.dev86290.app219486.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    activity.setStatus(CacheStatus.CANCELLED);
                    if (activity.downloadProgress == null) {
                        activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                    }

                    if (activity.downloadProgress != null) {
                        activity.downloadProgress.setVisibility(View.GONE);
                    }

                    activity.updateMenuItems();
                }
            } else if ("com.mivorio.dev86290.app219486.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.ERROR_MESSAGE");

                    if (errorMessage != null && errorMessage.length() > 0) {
                        activity.setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        activity.setStatus(CacheStatus.ERROR);
                    }

                    if (activity.downloadProgress == null) {
                        activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                    }

                    if (activity.downloadProgress != null) {
                        activity.downloadProgress.setVisibility(View.GONE);
                    }

                    activity.updateMenuItems();
                }
            }
        }
    }
}
