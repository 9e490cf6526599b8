/*
 * WebView chrome hooks that, when the owner enables geolocation, grant it to the asking origin
 * without retaining the grant, and answer a database quota overflow with twice the estimated size.
 */
package com.mivorio.dev86290.app219486;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class WebChromeHandler extends WebChromeClient {
	final Facebook21325 owner;

	WebChromeHandler(Facebook21325 owner) {
		super();
		this.owner = owner;
	}

	public final void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {

		if (this.owner.geolocationEnabled) {
			callback.invoke(origin, true, false);
		}

	}

	public final void onExceededDatabaseQuota(String url,
			String databaseIdentifier, long currentQuota,
			long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// An estimate of 5 MB grants a quota of 10 MB.
		quotaUpdater.updateQuota(2 * estimatedSize);
	}
}
