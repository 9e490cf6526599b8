/*
 * Shows web content in a WebView inside an action-bar activity and ties the page, cookie syncing,
 * ads and analytics to the activity lifecycle. onCreate applies the theme and configures the
 * WebView (JavaScript, geolocation, storage, zoom, plugins). It then picks what to load: a bundled
 * asset page named by an intent extra, otherwise the state saved by onSaveInstanceState, otherwise
 * a URL from a string resource. The refresh menu item is kept in a field so showProgress and
 * hideProgress can swap a spinner into it, and both do nothing until onCreateOptionsMenu has run.
 * Pause and resume are forwarded to the WebView by reflection, and they also stop or start cookie
 * syncing.
 */
package com.mivorio.dev86290.app219486;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website109863 extends SherlockActivity {

  /**
   * Set in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they rely
   * on onCreate having run first.
   */
  WebView webView;

  private MenuItem refreshItem;
  /**
   * Static, so one helper is shared by every instance of this activity.
   */
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

  /**
   * Stays -1 until onCreate loads a theme; onStart passes the value to updateTheme each time the
   * activity becomes visible.
   */
  int theme = -1;
  private int unusedCounter = -1;
  boolean unusedFlag = false;
  /**
   * When true, the spinner appears as soon as the menu is built instead of waiting for a
   * showProgress call.
   */
  boolean showProgressOnCreate = false;
  /**
   * True here, so onCreate turns on WebView geolocation after the chrome client is attached.
   */
  boolean geolocationEnabled = true;
  /**
   * One flag drives all four zoom and viewport settings in onCreate.
   */
  private boolean zoomEnabled = true;

  /**
   * Looks up a public no-argument WebView method by name and calls it on webView. If the method is
   * missing, inaccessible or throws, the call is skipped silently, so callers never see an error.
   * Does nothing while webView is null.
   */
  private void invokeWebViewMethod(String methodName) {
    if (webView != null) {
      try {
        Method method = WebView.class.getMethod(methodName);
        method.invoke(webView);
      } catch (NoSuchMethodException e) {
        // ignored: method not available on this WebView
      } catch (IllegalAccessException e) {
        // ignored
      } catch (InvocationTargetException e) {
        // ignored
      }
    }
  }

  protected final void showProgress() {
    if (refreshItem != null) {
      // Replaces the refresh icon with the indeterminate progress layout.
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }
  }

  protected final void hideProgress() {
    if (refreshItem != null) {
      // Passing null removes the action view, so the item shows its normal icon again.
      refreshItem.setActionView(null);
    }
  }

  @Override
  public void onBackPressed() {
    // The ads helper sees the back press before the default handling, which may finish the
    // activity.
    ActivityAdHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.website109863);
    Analytics.initialize(this);

    // -1 means no theme has been chosen yet; only then is the theme looked up.
    if (theme == -1) {
      theme = ActionBarHelper.loadTheme(this);
    }
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setDisplayOptions(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, theme);
    }
    // The sync manager must exist before onResume and onPause call getInstance.
    CookieSyncManager.createInstance(this);
    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new ChromeClient109863(this));

    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    webView.setWebViewClient(new WebClient109863(this));
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);

    // For package com.mivorio.dev86290.app219486 this is
    // /data/data/com.mivorio.dev86290.app219486/databases/.
    String dbPath = "/data/data/" + getPackageName() + "/databases/";
    webView.getSettings().setDatabasePath(dbPath);

    webView.getSettings().setDomStorageEnabled(true);
    // setPluginState is only called on FROYO (API 8) and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    
    
    webView.setDownloadListener(new DownloadListener109863(this));
    // getStringExtra returns null when the extra is absent, and the check below treats null the
    // same as this empty start value.
    String nav = "";
    Intent intent = getIntent();
    if (intent != null) {
      nav = intent.getStringExtra("com.mivorio.dev86290.app219486.NAVIGATION_PAGE");
    }
    if (nav != null && !nav.equals("")) {
      webView.loadUrl("file:///android_asset/Website109863" + nav);
    } else {
      if (savedInstanceState != null) {
        webView.restoreState(savedInstanceState);
      } else {
        webView.loadUrl(this.getString(R.string.Website109863_webview_content));
      }
    }

    LinearLayout containerView = (LinearLayout) findViewById(R.id.contentLayout);
    ActivityAdHelper.attachAds(this, containerView, AdPosition.NONE, false);
    AppSetup.setUp(this);

  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // Dialog id 0 is built by DialogFactory; any other id is left to the superclass.
    switch (id) {
      case 0:
        dialog = DialogFactory.createDialog(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    ActionBarHelper.addCommonItems(inflater, menu);
    // findItem returns null if the menu has no refresh id, and showProgress and hideProgress then
    // do nothing.
    refreshItem = menu.findItem(R.id.refresh);
    if (showProgressOnCreate) {
      showProgress();
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    ActivityAdHelper.onDestroy(this);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back steps through the WebView history first. After loading a page and following one link,
    // the first Back returns to that page, and the next one falls through to the activity.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.refresh:
        if (webView != null) {
          webView.reload();
        }
        // Returns true even when webView is null, so the refresh item counts as handled either
        // way.
        return true;
      default:
        // Other items go to the shared helper first; the superclass only sees them when the helper
        // returns false.
        return ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    // Ads pause before the activity. The WebView is paused and cookie sync stopped only after
    // super.onPause.
    ActivityAdHelper.onPause(this);
    super.onPause();
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case 0:
        // Runs each time dialog 0 is shown, not only when it is first created.
        DialogFactory.prepareDialog(dialog);
        break;
    }
  }

  @Override
  protected void onResume() {
    // Mirrors onPause in reverse: the WebView and cookie sync resume first, and ads resume last.
    super.onResume();
    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    ActivityAdHelper.onResume(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // This bundle is what onCreate restores when no navigation extra is given.
    webView.saveState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityAdHelper.onStart(this);
    // Reapplies the stored theme every time the activity becomes visible.
    ActionBarHelper.updateTheme(getSupportActionBar(), theme);
    // The session opened here is closed in onStop.
    Analytics.startSession(this, "Website");
  }

  @Override
  protected void onStop() {
    super.onStop();
    ActivityAdHelper.onStop(this);
    Analytics.endSession(this);
  }

}
