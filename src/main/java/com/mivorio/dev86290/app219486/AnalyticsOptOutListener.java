/*
 * Accepts every change to a boolean preference and passes the negated new value to b on the
 * instance that ap.a returns for the held activity, so checking the box passes false.
 */
package com.mivorio.dev86290.app219486;

import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

final class AnalyticsOptOutListener implements Preference.OnPreferenceChangeListener {
    final SherlockPreferenceActivity activity;

    AnalyticsOptOutListener(SherlockPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        com.google.analytics.tracking.android.ap.a(this.activity).b(!((Boolean) newValue).booleanValue());
        return true;
    }
}
