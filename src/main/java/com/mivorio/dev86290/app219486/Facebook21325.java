package com.mivorio.dev86290.app219486;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the Facebook page (R.string.Facebook21325_page_url) in a WebView whose chrome client,
 * WebChromeHandler, grants geolocation by geolocationEnabled.
 */
public class Facebook21325 extends SherlockActivity {

  WebView webView;
  boolean geolocationEnabled = false;
  private static HomeAsUpHelper listNavigator = new HomeAsUpHelper();
  private int theme;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.facebook21325);
    theme = ActionBarHelper.loadTheme(this);
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setDisplayOptions(actionBar, false, listNavigator.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, theme);
    }
    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new WebChromeHandler(this, (byte) 0));
    // Links open in this WebView, not in a browser.
    webView.setWebViewClient(new WebViewClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    webView.loadUrl(getString(R.string.Facebook21325_page_url));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
  }
}
