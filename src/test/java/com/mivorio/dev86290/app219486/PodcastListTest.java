/*
 * Drives the Podcast8875 list screen under Robolectric against the stub feed of three episodes. It
 * checks whether the screen loads or expands the feed, what ends up in the saved playlist file and
 * status, refresh with its progress view, failure through an unreachable proxy, and the episode
 * screen a tap opens. Most steps call host.settle() after an action, so that background work and
 * posted messages finish before the asserts. The helpers populate list rows before reading them
 * and reach the private refresh menu item by reflection.
 */
package com.mivorio.dev86290.app219486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The podcast list screen with its feed served by the stubs/ server: expanded, saved, reloaded,
 * refreshed, and the episode screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
	/**
	 * The title the first row shows for the stub feed, compared on the list, on the episode screen
	 * and in the share text.
	 */
	private static final String FEED_TITLE_0 = "Episode 3: Questions & answers";
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	private Podcast8875 open() {
		// setup() runs the activity through resume, and settle then lets the load or the expansion
		// finish, so the list is filled before a test reads it.
		Podcast8875 screen = Robolectric.buildActivity(Podcast8875.class).setup().get();
		host.settle();
		return screen;
	}

	private static ListView rows(Podcast8875 screen) {
		ListView list = screen.getListView();
		// Robolectric does not create list rows by itself; populateItems builds the child views so
		// that getChildAt returns them.
		shadowOf(list).populateItems();
		return list;
	}

	private static String title(ListView list, int row) {
		// Reads the row's episode_title view, so rows() must have populated the list first.
		return ((TextView) list.getChildAt(row).findViewById(R.id.episode_title)).getText().toString();
	}

	/** The action view of the Refresh item in the menu the window built. */
	private static View refreshProgress(Podcast8875 screen) {
		// The field is private, so it is read by reflection; the tests take a non-null action view
		// to mean that the refresh progress is showing.
		try {
			Field item = Podcast8875.class.getDeclaredField("refreshMenuItem");
			item.setAccessible(true);
			return ((com.actionbarsherlock.view.MenuItem) item.get(screen)).getActionView();
		} catch (ReflectiveOperationException e) {
			// A renamed or removed field turns into a test failure instead of a silent pass.
			throw new AssertionError(e);
		}
	}

	private static PlaylistStatus status() {
		// The status the playlist manager last recorded, read through the application context.
		return Podcast8875_PlaylistManager.readStatus(RuntimeEnvironment.getApplication());
	}

	/**
	 * The file the manager reads on LOAD and writes on save; saveOldPlaylist writes it directly so
	 * that a saved playlist exists before the screen opens.
	 */
	private static final String SAVED = "Podcast8875_playlist.json";

	/** A saved playlist of one old episode, expanded just now; returns its timestamp. */
	private static long saveOldPlaylist() throws Exception {
		// Build stamps the current time, so the file is within the one-day limit and the screen
		// loads it instead of fetching. A single old episode lets a later count of 3 prove that a
		// fetch took place.
		Playlist old = new PlaylistBuilder(Podcast8875.class.getName(), "Podcast")
				.addTracks(new String[] { "http://localhost:8089/podcast/episode1.mp3" }, new String[] { "Old episode" },
						new String[] { "Saved earlier" }, new String[] { "audio" })
				.build();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), SAVED);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			new PlaylistFile(old).writeTo(out);
		}
		// Returned so a test can check that loading and saving again keep this timestamp.
		return old.getTimestamp();
	}

	private static long savedTimestamp() throws Exception {
		// Reads the file the same way the app does, to get the timestamp it compares with the
		// limit.
		PlaylistFile file = new PlaylistFile();
		file.loadFromStorage(RuntimeEnvironment.getApplication(), SAVED);
		return file.timestamp;
	}

	@Test
	public void withNothingSavedTheFeedIsFetchedShownAndSaved() throws Exception {
		// Built without settle, so the state between the LOAD answer and the end of EXPAND can be
		// observed.
		Podcast8875 screen = Robolectric.buildActivity(Podcast8875.class).setup().get();
		// LOAD finds no file, and the answer starts EXPAND with the progress showing.
		host.deliver();
		// The menu item exists only once the window has built its menu, so the test waits for the
		// progress view rather than checking at once.
		AppHost.await(() -> refreshProgress(screen) != null);
		assertNotNull(refreshProgress(screen));
		// peekNextStartedService leaves the intent queued; it only confirms that EXPAND was the
		// next service started.
		assertEquals(Podcast8875_PlaylistManager.ACTION_EXPAND,
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
		// Lets the expansion finish. Afterwards there are three rows with the newest first, the
		// progress view is gone, the status is SAVED and the file exists.
		host.settle();

		ListView list = rows(screen);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(FEED_TITLE_0, title(list, 0));
		assertEquals("Episode 1: Welcome", title(list, 2));
		// Only the year is checked, so the exact date format does not matter.
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.episode_date)).getText().toString().contains("2013"));
		assertNull(refreshProgress(screen));
		assertEquals(PlaylistStatus.SAVED, status());
		assertTrue(new File(screen.getFilesDir(), SAVED).isFile());
	}

	@Test
	public void aPlaylistSavedWithinADayIsLoadedWithoutFetching() throws Exception {
		long expanded = saveOldPlaylist();
		ListView list = rows(open());
		// A single row means the saved file was used and the feed was not fetched.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Old episode", title(list, 0));
		// Loaded, then saved again: the time of the expansion stays, so the one-day limit holds.
		assertEquals(PlaylistStatus.SAVED, status());
		assertEquals(expanded, savedTimestamp());
	}

	@Test
	public void refreshSavesTheScrollAndShowsWhatTheFeedHoldsNow() throws Exception {
		saveOldPlaylist();
		Podcast8875 screen = open();
		// Refresh stores the list position under "listIndex" in the activity's preferences before
		// reloading, and shows the progress view at once.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
		assertNotNull(refreshProgress(screen));
		assertTrue(screen.getPreferences(0).contains("listIndex"));
		// After settling, the three feed episodes replace the single saved one.
		host.settle();

		ListView list = rows(screen);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(FEED_TITLE_0, title(list, 0));
		assertNull(refreshProgress(screen));
	}

	@Test
	public void aFeedThatCannotBeFetchedEndsInErrorAndTheScreenStaysUsable() {
		// Every request goes through a proxy that is not there.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		// An empty nonProxyHosts makes the proxy apply to local hosts as well, which Java's
		// default list would otherwise exempt.
		System.setProperty("http.nonProxyHosts", "");
		Podcast8875 screen;
		try {
			screen = open();
		} finally {
			// The properties are cleared in finally, so a failing open does not leave the proxy
			// set for later tests in the same JVM.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
		// When expansion fails, no adapter is set and the progress view is removed, which leaves
		// the refresh item usable.
		assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
		assertNull(refreshProgress(screen));
		assertNull(screen.getListAdapter());

		// With the properties cleared, refresh reaches the feed and fills three rows.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
		host.settle();
		assertEquals(3, rows(screen).getAdapter().getCount());
	}

	private Podcast8875_Episode openEpisode(Podcast8875 screen) {
		// Robolectric records activity starts without launching them, so the recorded intent is
		// taken and used to build the episode screen by hand.
		host.settle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Podcast8875_Episode.class.getName(), intent.getComponent().getClassName());
		Podcast8875_Episode episode = Robolectric.buildActivity(Podcast8875_Episode.class, intent).setup().get();
		host.settle();
		return episode;
	}

	private static String text(Podcast8875_Episode episode, int id) {
		return ((TextView) episode.findViewById(id)).getText().toString();
	}

	@Test
	public void aTapOpensTheEpisodeScreenOnThatEpisode() {
		ListView list = rows(open());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The list's context is the screen activity, which is where the start was recorded.
		Podcast8875_Episode episode = openEpisode((Podcast8875) list.getContext());

		assertEquals(FEED_TITLE_0, text(episode, R.id.title_text));
		// x_of_y is formatted with the 1-based track number and the count, so row 0 shows as 1 of
		// 3.
		assertEquals(episode.getString(R.string.x_of_y, 1, 3), text(episode, R.id.track_text));
		assertTrue(text(episode, R.id.date_text).contains("2013"));
		// Entities in the description come out as typographic characters.
		assertEquals("Listeners\u2019 questions, answered\u2026", text(episode, R.id.description_text));

		// Opened without a track index, the screen shows no episode once the cache connects.
		Podcast8875_Episode none = Robolectric.buildActivity(Podcast8875_Episode.class).setup().get();
		host.settle();
		assertEquals("", none.getCurrentUri());
	}

	/**
	 * Returns the first row whose background colour is not zero, or -1 when no row has one.
	 */
	private static int highlighted(ListView list) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((ColorDrawable) list.getChildAt(i).getBackground()).getColor() != 0) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void prevAndNextMoveTheCurrentEpisodeThatGoToCurrentTrackShows() {
		Podcast8875 screen = open();
		ListView list = rows(screen);
		assertEquals(-1, highlighted(list));
		screen.findViewById(R.id.next).performClick();
		screen.findViewById(R.id.next).performClick();
		screen.findViewById(R.id.next).performClick();
		host.settle();
		// Three presses of next end on row 2, and one prev goes back to row 1, which the
		// playlist's current index confirms.
		assertEquals(2, highlighted(list));
		screen.findViewById(R.id.prev).performClick();
		host.settle();
		assertEquals(1, highlighted(list));
		assertEquals(1, screen.playlist.getCurrentIndex());

		// Row 2 is tapped while the current episode is row 1, so goto_current_track has a
		// different episode to jump to.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Podcast8875_Episode episode = openEpisode(screen);
		assertEquals("Episode 1: Welcome", text(episode, R.id.title_text));
		assertTrue(shadowOf(episode).clickMenuItem(R.id.goto_current_track));
		assertEquals("Episode 2: Getting started", text(episode, R.id.title_text));
		// Current index 1 shows as 2 of 3.
		assertEquals(episode.getString(R.string.x_of_y, 2, 3), text(episode, R.id.track_text));
	}

	@Test
	public void shareInARowsContextMenuSendsTheEpisode() {
		Podcast8875 screen = open();
		ListView list = rows(screen);
		// What a long press on the first row does.
		assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
		// The context menu appears as a dialog whose list holds MenuItem entries; the loop clicks
		// each entry in the share group.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((MenuItem) menu.getAdapter().getItem(i)).getGroupId() == Podcast8875.MENU_GROUP_SHARE) {
				menu.performItemClick(null, i, i);
			}
		}

		// The shared text's start and end are compared separately, because the middle holds the
		// formatted date.
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith(screen.getString(R.string.listening_to, FEED_TITLE_0 + " (Sample Podcast, Guest Speaker, ")));
		assertTrue(text, text.endsWith("2013) http://localhost:8089/podcast/episode3.mp3"));
	}
}
