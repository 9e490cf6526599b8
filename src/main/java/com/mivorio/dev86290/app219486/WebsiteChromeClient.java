/*
 * A base WebChromeClient for the Website screens. Subclasses only supply the geolocation flag; the
 * prompt and quota handling here is final.
 */
package com.mivorio.dev86290.app219486;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

/**
 * What the Website screens' ChromeClientNNN share: as WebChromeHandler does for Facebook21325, a
 * geolocation prompt is granted for that request only when the owner's flag is on, and a database
 * quota request gets twice the estimate.
 */
abstract class WebsiteChromeClient extends WebChromeClient {

  /** The owner's geolocationEnabled, read at the time of each prompt. */
  abstract boolean isGeolocationEnabled();

  @Override
  public final void onGeolocationPermissionsShowPrompt(String origin,
      GeolocationPermissions.Callback callback) {
    // With the flag off the callback is never invoked. retain=false means the grant is not
    // remembered for later requests from the origin.
    if (isGeolocationEnabled()) {
      callback.invoke(origin, true, false);
    }
  }

  @Override
  public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
      long currentQuota, long estimatedSize, long totalUsedQuota,
      WebStorage.QuotaUpdater quotaUpdater) {
    // The current quota is not used. An estimate of 5 MB gets a 10 MB quota.
    quotaUpdater.updateQuota(2 * estimatedSize);
  }
}
