/*
 * Robolectric tests that put a RecordingNetwork in ActivityAdHelper.primaryNetwork before each
 * test and remove it afterwards, then drive real screens through their lifecycles and clicks. Each
 * test reads the network's call list or the started intents to check what reached the ad layer.
 * The preferences test follows a setting from the preference screen into the episode screen.
 */
package com.mivorio.dev86290.app219486;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad layer as every screen reaches it, the analytics that sends nothing, and the podcast
 * preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsPrefsTest {
	/** A primary network that records what reaches it and can keep an interstitial open. */
	static final class RecordingNetwork extends AdNetwork {
		/**
		 * Calls in the order they arrive; tests clear the list before each screen they check.
		 */
		final List<String> calls = new ArrayList<>();
		boolean showsInterstitial;

		@Override public boolean addAdView(Activity activity, android.view.ViewGroup parentLayout, AdPosition position) {
			calls.add("banner");
			// Returning false reports that no banner was added.
			return false;
		}

		@Override public boolean showInterstitial(Activity activity) {
			calls.add("interstitial");
			// True tells the caller an interstitial is open, which holds the episode back in
			// aTappedEpisodeOpensOnceTheInterstitialCloses.
			return showsInterstitial;
		}

		@Override public void pause(Activity activity) {
			calls.add("pause");
		}

		@Override public void resume(Activity activity) {
			calls.add("resume");
		}

		@Override public void destroy(Activity activity) {
			calls.add("destroy");
		}
	}

	private final RecordingNetwork network = new RecordingNetwork();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// Set before any activity is built so every screen reaches this network. tearDown resets
		// it so later tests start without it.
		ActivityAdHelper.primaryNetwork = network;
	}

	@After
	public void tearDown() {
		ActivityAdHelper.primaryNetwork = null;
	}

	private static SharedPreferences prefs(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/** Opens the podcast list, taps its first episode and gives the intent that opens it. */
	private Intent tapFirstEpisode() {
		Podcast8875 screen = Robolectric.buildActivity(Podcast8875.class).setup().get();
		host.settle();
		ListView list = screen.getListView();
		// populateItems lays out the list's rows, so getChildAt(0) is not null.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Gives null when nothing was started, as when an interstitial holds the episode back.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void everyScreensLifecycleReachesTheAdsAndNoneAsksForABanner() {
		List<Class<? extends Activity>> screens = Arrays.asList(Website101811.class, Website109863.class,
				Website124350.class, Website286682.class, Youtube32091.class, Podcast8875.class, Facebook21325.class);
		for (Class<? extends Activity> screen : screens) {
			// Cleared for each screen so each assertion sees only that screen's calls.
			network.calls.clear();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			host.settle();
			controller.pause().stop().destroy();
			// Exactly one resume, pause and destroy for each screen: no banner, no interstitial,
			// and nothing from stop.
			assertEquals(screen.getSimpleName(), Arrays.asList("resume", "pause", "destroy"), network.calls);
		}
		// The episode screen needs the intent a tap produces, so it is checked after the list
		// screens.
		Intent open = tapFirstEpisode();
		network.calls.clear();
		ActivityController<Podcast8875_Episode> episode = Robolectric.buildActivity(Podcast8875_Episode.class, open).setup();
		host.settle();
		episode.pause().stop().destroy();
		assertEquals(Arrays.asList("resume", "pause", "destroy"), network.calls);
	}

	@Test
	public void aTappedEpisodeOpensOnceTheInterstitialCloses() {
		network.showsInterstitial = true;
		// While the interstitial is open, no episode intent has been started.
		assertNull(tapFirstEpisode());
		assertTrue(network.calls.contains("interstitial"));

		network.onInterstitialClosed();
		// The started intent is read from the application's shadow rather than the list screen's.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Podcast8875_Episode.class.getName(), open.getComponent().getClassName());
		// A second close starts nothing, so the held-back open happens only once.
		network.onInterstitialClosed();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void analyticsSendsNothingAndNoScreenFailsForIt() {
		// Captured before any screen is built, so any later change of handler would show in the
		// assertion below.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		ActivityController<Website101811> controller = Robolectric.buildActivity(Website101811.class).setup();
		// Each entry point is called, one of them with a null label; none of them may throw.
		Analytics.trackEvent("Podcast", "Refresh", "Podcast8875");
		Analytics.logEvent("Podcast", "Refresh", null);
		Analytics.trackActivity("Website");
		Website101811 screen = controller.pause().stop().destroy().get();

		// A built tracker would have put the library's crash reporter in place and shown the
		// library's opt-out in the checkbox.
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
		// Building and using a screen must not write the enabled key.
		assertFalse(prefs(screen).contains(Analytics.PREF_ANALYTICS_ENABLED));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void preferencesSetThePlayModeTheEpisodeScreenReadsAndReachTheAnalyticsListener() {
		PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		// With nothing stored, the play mode is STREAM.
		assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(preferences));
		ListView list = preferences.getListView();
		// Exactly two rows, read by position below: play mode at 0 and analytics at 1.
		assertEquals(2, list.getAdapter().getCount());

		ListPreference playMode = (ListPreference) list.getAdapter().getItem(0);
		assertArrayEquals(new CharSequence[] { "Stream", "Download, then play" }, playMode.getEntries());
		// Clicking position 0 opens the list preference's choice dialog.
		list.performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Index 1 is "Download, then play".
		shadowOf(dialog).clickOnItem(1);
		// The tap posts the dismissal to the dialog's window, which Robolectric does not attach.
		dialog.dismiss();
		// Idling the main looper runs the posted work, so the choice is saved before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlayMode(preferences));
		// The summary follows the label of the chosen entry.
		assertEquals("Download, then play", playMode.getSummary().toString());

		// A new episode screen, opened from a tapped episode, reads the saved mode when it is
		// created.
		Podcast8875_Episode episode = Robolectric.buildActivity(Podcast8875_Episode.class, tapFirstEpisode()).setup().get();
		assertEquals(PlayMode.DOWNLOAD_AND_PLAY, episode.playerType);

		CheckBoxPreference analytics = (CheckBoxPreference) list.getAdapter().getItem(1);
		assertTrue(analytics.getOnPreferenceChangeListener() instanceof AnalyticsPrefListener);
		// Checked while nothing has been stored.
		assertTrue(analytics.isChecked());
		list.performItemClick(null, 1, 1);
		assertFalse(analytics.isChecked());
		// The tap stores false under PREF_ANALYTICS_ENABLED; the default of true would come back
		// if nothing had been saved.
		assertFalse(prefs(preferences).getBoolean(Analytics.PREF_ANALYTICS_ENABLED, true));
	}
}
