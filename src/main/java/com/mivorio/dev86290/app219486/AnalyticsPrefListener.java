/*
 * Maps a boolean preference to analytics opt-out, with true keeping tracking on, and always
 * accepts the change. Disabling records its event before AnalyticsTracker.setOptOut(true), and
 * enabling records its event only after setOptOut(false).
 */
package com.mivorio.dev86290.app219486;

import android.preference.Preference;

final class AnalyticsPrefListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean optOut = true;
        if (((Boolean) newValue).booleanValue()) {
            optOut = false;
        }
        if (optOut) {
            Analytics.trackEvent("Analytics", "Disabled in Prefs", null);
            com.google.analytics.tracking.android.w.a().c();
        }
        AnalyticsTracker.getInstance().setOptOut(optOut);
        if (!optOut) {
            Analytics.trackEvent("Analytics", "Enabled in Prefs", null);
        }
        return true;
    }
}
