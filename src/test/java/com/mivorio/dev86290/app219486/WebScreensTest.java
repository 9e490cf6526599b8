/*
 * Drives the app's Website and Facebook screens under Robolectric and checks how each one wires
 * its web view. It records what the shadow web view saw: the first page loaded or the page named
 * by the navigation extra, and history kept across re-creation. It also covers progress in the
 * action bar around page loads, the refresh and back keys, geolocation answers, database quota and
 * downloads. Every check finds the web view through R.id.webView1, so each screen must inflate it
 * under that id. Tests call the screen's installed clients directly instead of loading real pages.
 */
package com.mivorio.dev86290.app219486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
  private static final String ASSETS = "file:///android_asset/";

  /**
   * setup() runs create, start, resume and visible, so the first page is loaded and the options
   * menu exists before a test looks.
   */
  private static <T extends Activity> T start(Class<T> screen) {
    return Robolectric.buildActivity(screen).setup().get();
  }

  private static WebView webViewOf(Activity screen) {
    return (WebView) screen.findViewById(R.id.webView1);
  }

  /**
   * The shadow renders nothing. It records loads, reloads, history and the clients and listeners
   * the screen installed.
   */
  private static ShadowWebView web(Activity screen) {
    return shadowOf(webViewOf(screen));
  }

  /** The origins a chrome client granted, each with its allow and retain flags. */
  private static List<String> geolocationGrants(Activity screen) {
    final List<String> grants = new ArrayList<String>();
    web(screen).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example",
        new GeolocationPermissions.Callback() {
          @Override
          public void invoke(String origin, boolean allow, boolean retain) {
            grants.add(origin + " " + allow + " " + retain);
          }
        });
    return grants;
  }

  @Test
  public void eachScreenOpensItsShippedStartPage() throws Exception {
    Class<?>[] screens = {Website101811.class, Website109863.class, Website124350.class, Website286682.class};
    for (Class<?> c : screens) {
      Activity screen = start(c.asSubclass(Activity.class));
      String page = web(screen).getLastLoadedUrl();
      assertEquals(ASSETS + c.getSimpleName() + "/index.html", page);
      // open throws when the asset is not packaged, which fails the test; the stream is only
      // opened to prove that the page exists.
      InputStream in = screen.getAssets().open(page.substring(ASSETS.length()));
      in.close();
    }
  }

  @Test
  public void navigationPageExtraOpensThatPageOfTheScreensAssets() {
    // The extra's value, slash included, goes after the screen's asset folder: "/more.html" gives
    // .../Website124350/more.html.
    Intent intent = new Intent().putExtra("com.mivorio.dev86290.app219486.NAVIGATION_PAGE", "/more.html");
    Website124350 screen = Robolectric.buildActivity(Website124350.class, intent).setup().get();
    assertEquals(ASSETS + "Website124350/more.html", web(screen).getLastLoadedUrl());
  }

  @Test
  public void emptyNavigationPageExtraOpensTheStartPage() {
    Intent intent = new Intent().putExtra("com.mivorio.dev86290.app219486.NAVIGATION_PAGE", "");
    Website286682 screen = Robolectric.buildActivity(Website286682.class, intent).setup().get();
    // An empty value falls back to the start page held in the screen's string resource, rather
    // than loading the bare folder.
    assertEquals(screen.getString(R.string.Website286682_webview_content), web(screen).getLastLoadedUrl());
  }

  @Test
  public void recreationRestoresHistory() {
    ActivityController<Website101811> controller = Robolectric.buildActivity(Website101811.class).setup();
    web(controller.get()).pushEntryToHistory(ASSETS + "Website101811/index.html");
    web(controller.get()).pushEntryToHistory(ASSETS + "Website101811/more.html");
    // recreate() destroys and rebuilds the activity with its saved state, so both pushed entries
    // must come back through that state. The last entry must be current, with one entry behind it.
    Website101811 again = controller.recreate().get();
    assertEquals(ASSETS + "Website101811/more.html", webViewOf(again).getUrl());
    assertTrue(webViewOf(again).canGoBack());
  }

  @Test
  public void pageLoadShowsProgressInTheActionBarUntilFinished() {
    Website109863 screen = start(Website109863.class);
    WebView webView = webViewOf(screen);
    assertFalse(progressShown(screen));
    // The start and finish callbacks are called on the client the screen installed; the refresh
    // item must turn into a spinner and back.
    web(screen).getWebViewClient().onPageStarted(webView, ASSETS + "Website109863/more.html", null);
    assertTrue(progressShown(screen));
    web(screen).getWebViewClient().onPageFinished(webView, ASSETS + "Website109863/more.html");
    assertFalse(progressShown(screen));
  }

  @Test
  public void aLoadStartedBeforeTheMenuExistsShowsInTheNewMenu() {
    // Only create() runs here, so the load starts before any options menu is built. The screen
    // must keep that state and show it once start, resume and visible build the menu.
    ActivityController<Website286682> controller = Robolectric.buildActivity(Website286682.class).create();
    Website286682 screen = controller.get();
    web(screen).getWebViewClient().onPageStarted(webViewOf(screen), ASSETS + "Website286682/index.html", null);
    controller.start().resume().visible();
    assertTrue(progressShown(screen));
  }

  /** Whether the action bar shows a spinner where the refresh item is. */
  private static boolean progressShown(Activity screen) {
    // A missing refresh view is null, which fails the instanceof check and counts as not shown.
    View refresh = screen.getWindow().getDecorView().findViewById(R.id.refresh);
    return refresh instanceof ViewGroup && ((ViewGroup) refresh).getChildAt(0) instanceof ProgressBar;
  }

  @Test
  public void refreshItemReloads() {
    Website286682 screen = start(Website286682.class);
    assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
    // Exactly one reload: the menu click must not also reload through another path.
    assertEquals(1, web(screen).getReloadInvocations());
  }

  @Test
  public void backGoesThroughHistoryThenLeaves() {
    Website101811 screen = start(Website101811.class);
    web(screen).pushEntryToHistory(ASSETS + "Website101811/index.html");
    web(screen).pushEntryToHistory(ASSETS + "Website101811/more.html");
    // With two entries, the first back steps to index.html and keeps the screen. The second back
    // finds no history left, so the screen finishes.
    pressBack(screen);
    assertEquals(ASSETS + "Website101811/index.html", webViewOf(screen).getUrl());
    assertFalse(screen.isFinishing());
    pressBack(screen);
    assertTrue(screen.isFinishing());
  }

  private static void pressBack(Activity screen) {
    // Sends both halves of a real key press, so the check holds whichever event the screen acts
    // on.
    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  @Test
  public void geolocationIsGrantedOnlyWhereEnabledAndOnlyOnce() {
    // Only Website109863 and Website286682 answer, granting with retain false, so the page is
    // asked again next time; the other two never call back.
    assertEquals("[]", geolocationGrants(start(Website101811.class)).toString());
    assertEquals("[]", geolocationGrants(start(Website124350.class)).toString());
    assertEquals("[https://maps.example true false]", geolocationGrants(start(Website109863.class)).toString());
    assertEquals("[https://maps.example true false]", geolocationGrants(start(Website286682.class)).toString());
  }

  @Test
  public void databaseQuotaIsTwiceTheEstimate() {
    // A one-element array, because the anonymous updater can only capture effectively final
    // locals.
    final long[] quota = new long[1];
    // The estimated size is 5,000,000 bytes, with current and total quota 0; the expected
    // 10,000,000 is 2 × 5,000,000.
    web(start(Website124350.class)).getWebChromeClient().onExceededDatabaseQuota("u", "db", 0, 5000000L, 0,
        new WebStorage.QuotaUpdater() {
          @Override
          public void updateQuota(long newQuota) {
            quota[0] = newQuota;
          }
        });
    assertEquals(10000000L, quota[0]);
  }

  @Test
  public void downloadLinkOpensItsAddressWithActionView() {
    Website109863 screen = start(Website109863.class);
    String file = "https://files.example/guide.pdf";
    // Only the URL is expected to reach the started intent; agent, disposition, type and length
    // are not checked.
    web(screen).getDownloadListener().onDownloadStart(file, "agent", "attachment", "application/pdf", 100);
    Intent view = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.parse(file), view.getData());
  }

  @Test
  public void facebookOpensItsPageWithWebChromeHandlerGrantingByItsFlag() {
    ActivityController<Facebook21325> controller = Robolectric.buildActivity(Facebook21325.class).setup();
    Facebook21325 screen = controller.get();
    String page = screen.getString(R.string.Facebook21325_page_url);
    assertEquals(page, web(screen).getLastLoadedUrl());
    assertTrue(web(screen).getWebChromeClient() instanceof WebChromeHandler);
    assertEquals("[]", geolocationGrants(screen).toString());
    // The flag is read on each prompt, so setting it after setup changes the very next answer from
    // none to a grant.
    screen.geolocationEnabled = true;
    assertEquals("[https://maps.example true false]", geolocationGrants(screen).toString());

    // As on the Website screens: the common item shows dialog 0, and a re-creation keeps the history.
    assertTrue(shadowOf(screen).clickMenuItem(R.id.preferences));
    // The latest dialog Robolectric saw shown; dismissing it keeps it out of the history steps
    // that follow.
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.dismiss();
    web(screen).pushEntryToHistory(page);
    web(screen).pushEntryToHistory(page + "/photos");
    Facebook21325 again = controller.recreate().get();
    assertEquals(page + "/photos", webViewOf(again).getUrl());
    assertTrue(webViewOf(again).canGoBack());
  }
}
