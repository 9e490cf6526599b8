/*
 * Robolectric tests of the start screen's list and of the action bar on the screens it opens. Each
 * test builds its activity with setup(), which runs create, start and resume. It then clicks list
 * rows or menu items and reads what the shadows record: started intents, finishing state and shown
 * dialogs. Only the podcast test builds an AppHost, because its screens bind services and load the
 * stub feed. The other tests run on the main looper alone. SCREENS holds the class names in the
 * order the start screen's rows show them.
 */
package com.mivorio.dev86290.app219486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Simple class names in row order; the tap test expects the package name plus each entry, so a
     * new screen must be added here at its row's position.
     */
    private static final String[] SCREENS = {"Podcast8875", "Website101811", "Website109863",
        "Website124350", "Website286682", "Youtube32091", "Facebook21325"};

    private static Dashboard startDashboard() {
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    /**
     * populateItems lays out the rows, so getChildAt returns views; without it the list has no
     * children under Robolectric.
     */
    private static ListView listOf(Dashboard dashboard) {
        ListView list = dashboard.getListView();
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void listsEveryScreenByTitleWithItsIconFromTheCache() throws Exception {
        Dashboard dashboard = startDashboard();
        ListView list = listOf(dashboard);
        // The row count must equal SCREENS.length, so a row added without an entry here fails the
        // test.
        assertEquals(SCREENS.length, list.getAdapter().getCount());
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        for (int i = 0; i < SCREENS.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            // The icon need not be set at once; await idles the main looper until it is, for at
            // most AppHost's limit.
            AppHost.await(() -> icon.getDrawable() != null);
            assertNotNull("icon " + i, icon.getDrawable());
        }
        // Shown again, a row takes its icon straight from the LruDrawableCache.
        View again = list.getAdapter().getView(3, null, list);
        assertNotNull(((ImageView) again.findViewById(R.id.icon)).getDrawable());
        // The icon view carries its row position as tag, 3 for this row.
        assertEquals(Integer.valueOf(3), again.findViewById(R.id.icon).getTag());
    }

    @Test
    public void tapStartsTheScreenItNames() {
        Dashboard dashboard = startDashboard();
        ListView list = listOf(dashboard);
        for (int i = 0; i < SCREENS.length; i++) {
            // Position and id are both i; the started intent is only read after the looper has
            // idled.
            list.performItemClick(list.getChildAt(i), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(dashboard.getPackageName() + "." + SCREENS[i], started.getComponent().getClassName());
            // CLEAR_TOP, so opening a screen already in the back stack returns to it rather than
            // stacking a copy.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void unknownClassStartsNothingAndTheDashboardStays() {
        Dashboard dashboard = startDashboard();
        // A class name that resolves to nothing must neither start an activity nor finish the
        // start screen.
        ActivityLauncher.launch(dashboard, "NoSuchScreen", "Nothing");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void screenShowsItsTitleWithUpThatReturnsToTheDashboard() {
        Website109863 screen = Robolectric.buildActivity(Website109863.class).setup().get();
        ActionBar actionBar = screen.getSupportActionBar();
        assertEquals("Website 2", actionBar.getTitle().toString());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // android.R.id.home is the id the action bar sends for its up button; clicking it starts
        // the Dashboard with CLEAR_TOP and finishes this screen.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void podcastScreensShowThePodcastsTitleAndTheEpisodeGoesUpToTheList() throws Exception {
        AppHost host = new AppHost();
        Podcast8875 list = Robolectric.buildActivity(Podcast8875.class).setup().get();
        // settle lets the services bind and the feed load, so the list has rows before they are
        // read.
        host.settle();
        assertEquals("Podcast", list.getSupportActionBar().getTitle().toString());
        ListView rows = list.getListView();
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        host.settle();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The episode screen is built from the intent the row click recorded, so it gets the
        // extras that click produced.
        Podcast8875_Episode episode = Robolectric.buildActivity(Podcast8875_Episode.class, open).setup().get();
        host.settle();
        ActionBar actionBar = episode.getSupportActionBar();
        assertEquals("Podcast", actionBar.getTitle().toString());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The start screen does not list the episode screen, so up finishes it back to the list.
        assertTrue(shadowOf(episode).clickMenuItem(android.R.id.home));
        assertNull(shadowOf(episode).getNextStartedActivity());
        assertTrue(episode.isFinishing());
    }

    @Test
    public void preferencesShowsDialogZeroWhoseButtonOpensThePreferences() {
        Website101811 screen = Robolectric.buildActivity(Website101811.class).setup().get();
        // The preferences item shows a dialog that becomes the latest one; its button dismisses it
        // before PodcastPreferences is started.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.preferences));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.open_preferences).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void titleAndUpTargetFollowTheStartScreensList() {
        Activity dashboard = startDashboard();
        // The episode screen finds its podcast's entry by the podcast screen's class name.
        int podcast = ActionBarHelper.loadTheme(dashboard, Podcast8875.class.getName());
        assertEquals(0, podcast);
        assertEquals("Podcast", ActionBarHelper.getTitle(dashboard, podcast));
        assertEquals(-1, ActionBarHelper.loadTheme(dashboard));
        // Index -1 falls back to the app name, and the start screen has no up target.
        assertEquals(dashboard.getString(R.string.app_name), ActionBarHelper.getTitle(dashboard, -1));
        assertNull(ActionBarHelper.getUpTarget(dashboard));
    }
}
