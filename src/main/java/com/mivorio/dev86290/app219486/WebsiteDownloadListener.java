/*
 * Passes every WebView download to the app that handles ACTION_VIEW for its address. The user
 * agent, content disposition, MIME type and length are not used.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * What the Website screens' DownloadListenerNNN share: a download hands its address to ACTION_VIEW.
 */
class WebsiteDownloadListener implements DownloadListener {
  private final Activity owner;

  WebsiteDownloadListener(Activity owner) {
    this.owner = owner;
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition,
      String mimetype, long contentLength) {
    owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}
