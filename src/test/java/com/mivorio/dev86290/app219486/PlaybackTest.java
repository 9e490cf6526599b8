/*
 * Tests of playback through AudioService, driven from the podcast list and the episode screen.
 * setUp builds an AppHost and keeps its AudioService. It registers every feed address with
 * Robolectric's MediaPlayer as LENGTH milliseconds long with no preparation delay; tests that need
 * a failure or a delay override one address. Each action is a menu entry, button or menu item
 * followed by settle. play moves the main looper's clock so the simulated position advances and
 * completions fire. Assertions read the service's state, index and position, the latest player's
 * data source, state broadcasts and screen text.
 */
package com.mivorio.dev86290.app219486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Playback through AudioService from both podcast screens, the feed served by the stubs/ server and
 * Robolectric's MediaPlayer told that each episode holds ten seconds of sound.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private static final String[] URIS = { "http://localhost:8089/podcast/episode3.mp3",
			"http://localhost:8089/podcast/episode2.mp3", "http://localhost:8089/podcast/episode1.mp3" };
	/**
	 * Ten seconds in milliseconds, given to every episode; the seek bar's max takes this value
	 * once a track plays.
	 */
	private static final int LENGTH = 10000;
	private AppHost host;
	/**
	 * AppHost keeps AudioService in place even after it stops itself, so this reference stays the
	 * live one for the whole test.
	 */
	private AudioService service;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		service = host.service(AudioService.class);
		for (String uri : URIS) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new MediaInfo(LENGTH, 0));
		}
	}

	private Podcast8875 open() {
		Podcast8875 screen = Robolectric.buildActivity(Podcast8875.class).setup().get();
		host.settle();
		return screen;
	}

	private Podcast8875_Episode openEpisode(Podcast8875 screen, int row) {
		ListView list = rows(screen);
		list.performItemClick(list.getChildAt(row), row, row);
		host.settle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		Podcast8875_Episode episode = Robolectric.buildActivity(Podcast8875_Episode.class, intent).setup().get();
		host.settle();
		return episode;
	}

	private static ListView rows(Podcast8875 screen) {
		ListView list = screen.getListView();
		shadowOf(list).populateItems();
		return list;
	}

	/** Picks the entry of the context menu on screen whose group (or else id) is the given one. */
	private void pick(int value, boolean byGroup) {
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
			// Row menus are matched by group id and the episode menu by item id.
			if ((byGroup ? item.getGroupId() : item.getItemId()) == value) {
				menu.performItemClick(null, i, i);
				host.settle();
				return;
			}
		}
		// Fails when the entry is absent rather than going on without a click.
		fail("no menu entry " + value);
	}

	private void rowMenu(Podcast8875 screen, int row, int group) {
		ListView list = rows(screen);
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		pick(group, true);
	}

	private void episodeMenu(Podcast8875_Episode episode, int id) {
		// The episode screen's menu is the context menu of its button bar.
		assertTrue(episode.findViewById(R.id.buttons).showContextMenu());
		pick(id, false);
	}

	private void play(long millis) {
		// idleFor moves the main looper's clock by millis, which ShadowMediaPlayer follows for
		// position and completion; settle then lets the app handle what followed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		host.settle();
	}

	private void assertPlaying(int index) {
		assertEquals(PlayerState.Playing, service.getPlayerState());
		assertEquals(index, service.getCurrentIndex());
		// The source must be the feed address, so this helper fits streamed tracks only.
		assertEquals(DataSource.toDataSource(URIS[index]), host.player.getDataSource());
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<String> statesBroadcast() {
		List<String> states = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Broadcasts are recorded for the whole test, so the list holds every state sent since
			// setUp, in order.
			if (AudioService.BROADCAST_STATE_CHANGED.equals(intent.getAction())) {
				states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
			}
		}
		return states;
	}

	@Test
	public void streamFromARowAndFromTheEpisodeScreen() {
		Podcast8875 screen = open();
		rowMenu(screen, 0, Podcast8875.MENU_GROUP_STREAM_FILE);
		assertPlaying(0);
		assertEquals(PlayerState.Playing, screen.playlist.getPlayerState());
		// The playing row gets a colored background; a zero color would mean none.
		assertTrue(((ColorDrawable) rows(screen).getChildAt(0).getBackground()).getColor() != 0);
		assertTrue(statesBroadcast().containsAll(Arrays.asList("Preparing", "Playing")));

		Podcast8875_Episode episode = openEpisode(screen, 1);
		episodeMenu(episode, 14);
		assertPlaying(1);
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
		play(3000);
		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		assertEquals(LENGTH, bar.getMax());
		// About 3000 ms passed; 2000 leaves room for the steps taken before playback started.
		assertTrue(bar.getProgress() >= 2000);
		assertEquals(TimeFormatter.formatPosition(bar.getProgress()), text(episode, R.id.time_current));
	}

	@Test
	public void pauseResumeRewindAndStop() {
		Podcast8875 screen = open();
		rowMenu(screen, 0, Podcast8875.MENU_GROUP_STREAM_FILE);
		Podcast8875_Episode episode = openEpisode(screen, 0);
		play(4000);
		episodeMenu(episode, 16);
		assertEquals(PlayerState.Paused, service.getPlayerState());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
		assertEquals(CacheStatus.PAUSED.getLabel(episode), text(episode, R.id.status_text));
		int position = service.getPosition();
		assertTrue(position >= 4000);
		assertEquals(position, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
		// Two more seconds pass while paused, and the position must not move.
		play(2000);
		assertEquals(position, service.getPosition());

		screen.findViewById(R.id.play).performClick();
		host.settle();
		assertPlaying(0);
		// Resuming from the list's play button keeps the paused position within 100 ms.
		assertEquals(position, service.getPosition(), 100);

		play(1000);
		rowMenu(screen, 0, Podcast8875.MENU_GROUP_REWIND_CACHED_FILE);
		// Rewinding from the row menu brings the position back near 0.
		assertEquals(0, service.getPosition(), 100);
		screen.findViewById(R.id.pause).performClick();
		host.settle();
		assertEquals(PlayerState.Paused, service.getPlayerState());

		assertTrue(shadowOf(screen).clickMenuItem(R.id.stop));
		host.settle();
		assertEquals(PlayerState.Stopped, service.getPlayerState());
		// Stop resets the episode screen's clock to 0:00.
		assertEquals("0:00", text(episode, R.id.time_current));
	}

	@Test
	public void prevAndNextMovePlaybackAndGoToCurrentTrackOpensIt() {
		Podcast8875 screen = open();
		rowMenu(screen, 0, Podcast8875.MENU_GROUP_STREAM_FILE);
		Podcast8875_Episode episode = openEpisode(screen, 0);
		screen.findViewById(R.id.next).performClick();
		host.settle();
		assertPlaying(1);
		assertEquals("Episode 2: Getting started", text(episode, R.id.title_text));
		screen.findViewById(R.id.next).performClick();
		// next then prev before settle: both intents are delivered in order, leaving index 1.
		screen.findViewById(R.id.prev).performClick();
		host.settle();
		assertPlaying(1);

		assertTrue(shadowOf(screen).clickMenuItem(R.id.goto_current_track));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Podcast8875_Episode.class.getName(), intent.getComponent().getClassName());
		// The intent carries the current index as TRACK_INDEX.
		assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
	}

	private String savedRepeatMode(Podcast8875 screen) {
		// Repeat mode lives in a preferences file named after SoundBoardActivity, not in the
		// default preferences.
		return screen.getSharedPreferences("com.mivorio.dev86290.app219486.SoundBoardActivity", 0).getString("REPEAT_MODE", null);
	}

	@Test
	public void aFinishedTrackAdvancesByTheRepeatMode() {
		Podcast8875 screen = open();
		assertTrue(shadowOf(screen).clickMenuItem(R.id.repeat_mode_off));
		assertEquals("OFF", savedRepeatMode(screen));
		rowMenu(screen, 1, Podcast8875.MENU_GROUP_STREAM_FILE);
		// After LENGTH + 500 ms the track on row 1 has ended, and with repeat off the next one,
		// index 2, plays.
		play(LENGTH + 500);
		assertPlaying(2);
		// With repeat off, the last track ends and playback stops on index 2.
		play(LENGTH);
		assertEquals(PlayerState.Stopped, service.getPlayerState());
		assertEquals(2, service.getCurrentIndex());

		assertTrue(shadowOf(screen).clickMenuItem(R.id.repeat_mode_single));
		assertEquals("ONE_TRACK", savedRepeatMode(screen));
		rowMenu(screen, 2, Podcast8875.MENU_GROUP_STREAM_FILE);
		play(LENGTH + 500);
		assertPlaying(2);
		// Repeating one track restarts it, so 10500 ms after it started the position is about 500.
		assertEquals(500, service.getPosition(), 100);

		assertTrue(shadowOf(screen).clickMenuItem(R.id.repeat_mode_all));
		assertEquals("ALL_TRACKS", savedRepeatMode(screen));
		// Repeat all wraps from the last track to index 0.
		play(LENGTH);
		assertPlaying(0);

		// The repeat button goes on from the mode in force.
		screen.findViewById(R.id.indicator_repeat_box).performClick();
		// From ALL_TRACKS the button goes to OFF, then to ONE_TRACK.
		assertEquals("OFF", savedRepeatMode(screen));
		screen.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals("ONE_TRACK", savedRepeatMode(screen));
	}

	private static void drag(SeekBar bar, int progress) {
		// Calls the listener in the order of a real touch drag, with fromUser true, since
		// setProgress alone reports a change that did not come from the user.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onProgressChanged(bar, progress, true);
		listener.onStopTrackingTouch(bar);
	}

	@Test
	public void theSeekBarSeeksThePlayingTrackOrKeepsThePositionForTheNextPlay() {
		Podcast8875 screen = open();
		rowMenu(screen, 0, Podcast8875.MENU_GROUP_STREAM_FILE);
		Podcast8875_Episode episode = openEpisode(screen, 0);
		drag((SeekBar) episode.findViewById(R.id.seekbar), 7000);
		host.settle();
		// Dragging while this episode plays seeks it to 7000 ms, shown as 0:07.
		assertEquals(7000, service.getPosition(), 100);
		assertEquals("0:07", text(episode, R.id.time_current));

		// Until it plays, the seek bar's range is what the feed says (one second here, if given).
		Podcast8875_Episode other = openEpisode(screen, 1);
		// Row 1 is not playing, so the drag only stores 90 as its item index, and playback of
		// index 0 goes on.
		drag((SeekBar) other.findViewById(R.id.seekbar), 90);
		host.settle();
		assertPlaying(0);
		assertEquals(90, other.audioCache.getItemIndex(URIS[1]));
		episodeMenu(other, 14);
		assertPlaying(1);
		// Row 1 starts from the stored 90 ms; 140 with a tolerance of 50 accepts 90 to 190 ms,
		// allowing for the time spent in settle.
		assertEquals(90 + 50, service.getPosition(), 50);
	}

	@Test
	public void aSourceThatFailsShowsItsErrorOnBothScreens() {
		// addException makes setting this data source throw, so playback never starts and the
		// message appears in the list's title line.
		ShadowMediaPlayer.addException(DataSource.toDataSource(URIS[2]), new IOException("Server not found"));
		Podcast8875 screen = open();
		rowMenu(screen, 2, Podcast8875.MENU_GROUP_STREAM_FILE);
		assertEquals(PlayerState.Stopped, service.getPlayerState());
		assertEquals("Server not found", text(screen, R.id.track_title));

		// A 2000 ms preparation delay keeps the player in Preparing, so the error is raised before
		// it prepares.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URIS[1]), new MediaInfo(LENGTH, 2000));
		Podcast8875_Episode episode = openEpisode(screen, 1);
		episodeMenu(episode, 14);
		assertEquals(PlayerState.Preparing, service.getPlayerState());
		// Raises the error on the player created last, which is row 1's.
		host.player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		host.settle();
		assertEquals(PlayerState.Stopped, service.getPlayerState());
		assertEquals(CacheStatus.ERROR.getLabel(episode), text(episode, R.id.status_text));
		assertEquals(screen.getString(R.string.error_playing, "Episode 2: Getting started"), text(screen, R.id.track_title));
	}

	private static void setPlayMode(PlayMode mode) {
		// commit writes at once, so the screen opened next reads the new mode.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(PodcastPreferences.PREF_PLAY_MODE, mode.name()).commit();
	}

	@Test
	public void thePlayModeDecidesWhatPlayDoesForAnEpisodeNotDownloaded() {
		Podcast8875 screen = open();
		setPlayMode(PlayMode.STREAM);
		Podcast8875_Episode episode = openEpisode(screen, 1);
		// Play (15), as the play button's menu offers it for a downloaded episode.
		episode.onContextItemSelected(new RoboMenuItem(15));
		host.settle();
		assertPlaying(1);

		setPlayMode(PlayMode.DOWNLOAD_AND_PLAY);
		// Download-and-play plays from the cached file, so that path gets media info too.
		String file = AudioCacheMap.DEFAULT_CACHE.buildFilePath(URIS[2]);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(LENGTH, 0));
		Podcast8875_Episode other = openEpisode(screen, 2);
		other.onContextItemSelected(new RoboMenuItem(15));
		host.settle();
		assertTrue(other.audioCache.isDownloaded(URIS[2]));
		assertEquals(PlayerState.Playing, service.getPlayerState());
		assertEquals(2, service.getCurrentIndex());
		assertEquals(DataSource.toDataSource(file), host.player.getDataSource());
	}

	@Test
	public void timesReadMinutesAndSecondsAndHoursFromAnHourUp() {
		// Positions are milliseconds with the remainder dropped: 999 is 0:00, 75000 is 1:15, and
		// 3723000 gains an hour field, 1:02:03. formatDuration takes seconds.
		assertEquals("0:00", TimeFormatter.formatPosition(999));
		assertEquals("1:15", TimeFormatter.formatPosition(75000));
		assertEquals("1:02:03", TimeFormatter.formatPosition(3723000));
		assertEquals("0:59", TimeFormatter.formatDuration(59));
	}

	@Test
	public void aTrackPausedWhilePreparingStaysPausedAndPrevOnAStoppedPlayerOnlyMoves() {
		Podcast8875 screen = open();
		// A 500 ms preparation delay leaves time to press pause before the player is prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URIS[1]), new MediaInfo(LENGTH, 500));
		rowMenu(screen, 1, Podcast8875.MENU_GROUP_STREAM_FILE);
		screen.findViewById(R.id.pause).performClick();
		play(1000);
		// The pause given during preparation holds: once prepared, within the 1000 ms, the player
		// stays Paused.
		assertEquals(PlayerState.Paused, service.getPlayerState());
		assertTrue(service.isPrepared());

		assertTrue(shadowOf(screen).clickMenuItem(R.id.stop));
		// prev on a stopped player moves both the service's and the playlist's index from 1 to 0
		// without playing.
		screen.findViewById(R.id.prev).performClick();
		host.settle();
		assertEquals(PlayerState.Stopped, service.getPlayerState());
		assertEquals(0, service.getCurrentIndex());
		assertEquals(0, screen.playlist.getCurrentIndex());
	}
}
