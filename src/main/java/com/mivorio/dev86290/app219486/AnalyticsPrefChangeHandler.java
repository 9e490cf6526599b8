/*
 * Turns a boolean analytics preference into an opt-out, where false opts out, and always accepts
 * the change. When opting out, the "Disabled in Prefs" event and w.a().c() come before
 * setOptOut(true). When opting in, setOptOut(false) comes first.
 */
package com.mivorio.dev86290.app219486;

import android.preference.Preference;

final class AnalyticsPrefChangeHandler implements Preference.OnPreferenceChangeListener {
    AnalyticsPrefChangeHandler() {
    }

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
