/*
 * Hosts a single WebView inside an action-bar activity. onCreate themes the bar, configures the
 * WebView and then either restores its history or loads the start page, while the lifecycle
 * callbacks forward to the ad helper and analytics. The Back key walks the WebView's history first
 * and only then leaves the screen. Because the history goes through onSaveInstanceState, a
 * recreated screen returns to the page the user had reached rather than to the start page.
 */
package com.mivorio.dev86290.app219486;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the Facebook page (R.string.Facebook21325_page_url) in a WebView whose chrome client,
 * WebChromeHandler, grants geolocation by geolocationEnabled. Menu, dialog 0, ads, analytics and
 * the saved page history work as on the Website screens.
 */
public class Facebook21325 extends SherlockActivity {

  WebView webView;
  boolean geolocationEnabled = false;
  /**
   * Static, so every instance of this screen shares the one helper.
   */
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
  private int theme;

  @Override
  public void onBackPressed() {
    ActivityAdHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.facebook21325);
    Analytics.initialize(this);
    theme = ActionBarHelper.loadTheme(this);
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setDisplayOptions(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, theme);
    }
    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new WebChromeHandler(this));
    // Links open in this WebView, not in a browser.
    webView.setWebViewClient(new WebViewClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    // Scripts, DOM storage and the web database are enabled before the first load, so the page's
    // scripts have them from the start.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    if (savedInstanceState != null) {
      // A restored state brings back the back/forward list and the current page, so the start URL
      // is not loaded again.
      webView.restoreState(savedInstanceState);
    } else {
      webView.loadUrl(getString(R.string.Facebook21325_page_url));
    }
    ActivityAdHelper.attachAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);
    AppSetup.setUp(this);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Only dialog 0 is built here; any other id falls to the base Activity, which returns null for
    // it.
    return id == 0 ? DialogFactory.createDialog(this) : super.onCreateDialog(id);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    ActionBarHelper.addCommonItems(getSupportMenuInflater(), menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    ActivityAdHelper.onDestroy(this);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consuming the key while history remains keeps the Activity's own back handling, and with it
    // onBackPressed and the ad helper's hook, from running until the first page is reached.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The helper gets the first chance at the item, and the base class handles whatever the helper
    // returns false for.
    return ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    ActivityAdHelper.onPause(this);
    super.onPause();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 0) {
      DialogFactory.prepareDialog(dialog);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActivityAdHelper.onResume(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving after super puts the WebView's history into the same bundle that onCreate later hands
    // to restoreState.
    webView.saveState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityAdHelper.onStart(this);
    // Each visit from onStart to onStop counts as one session named "Facebook", which onStop ends.
    Analytics.startSession(this, "Facebook");
  }

  @Override
  protected void onStop() {
    super.onStop();
    ActivityAdHelper.onStop(this);
    Analytics.endSession(this);
  }
}
