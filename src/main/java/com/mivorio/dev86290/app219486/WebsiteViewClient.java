/*
 * Turns WebView page load events into progress on and progress off through one abstract hook, so
 * each Website screen's client only decides how its owner shows progress.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * What the Website screens' WebClientNNN share: the refresh progress is shown while a page loads.
 */
abstract class WebsiteViewClient extends WebViewClient {

  /**
   * Shows or hides the owner's refresh progress, and keeps showProgressOnCreate in step so a menu
   * created during a load shows it too.
   */
  abstract void setProgressShown(boolean shown);

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    // The superclass runs first, then progress is shown for the new page.
    super.onPageStarted(view, url, favicon);
    setProgressShown(true);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    // Every finished page hides the progress, whatever state it was in.
    setProgressShown(false);
  }
}
