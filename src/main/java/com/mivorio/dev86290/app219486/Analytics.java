/*
 * Gives the screens a static facade so they never touch the tracker directly. Every call goes to
 * the AnalyticsTracker singleton, and initialize hands it a context. The context and label
 * parameters are kept so all screens share one calling shape.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The screens' analytics calls, forwarded to AnalyticsTracker. The tracker's own flags keep it
 * from building a tracker, so nothing is sent.
 */
public final class Analytics {
    /**
     * Key of the analytics checkbox on the preferences screen.
     */
    static final String PREF_ANALYTICS_ENABLED = "analytics_enabled";

    public static void initialize(Context context) {
        AnalyticsTracker.getInstance().init(context);
    }

    public static void startSession(Context context, String screenName) {
        // The context is not passed on; only the screen name is tracked, as a screen view.
        AnalyticsTracker.getInstance().trackScreen(screenName);
    }

    /**
     * The tracker keeps no session; its hits leave on the library's own dispatch period.
     */
    public static void endSession(Context context) {
    }

    public static void trackEvent(String category, String action, String label) {
        // The value argument is always null here.
        AnalyticsTracker.getInstance().sendEvent(category, action, label, null);
    }

    public static void logEvent(String category, String action, String label) {
        // Same as trackEvent under another name.
        trackEvent(category, action, label);
    }

    public static void trackActivity(String activityName) {
        AnalyticsTracker.getInstance().trackScreen(activityName);
    }

    /**
     * Shows the library's opt-out state in the analytics checkbox.
     */
    public static void setAnalyticsEnabled(Context context, boolean enabled) {
        // commit writes synchronously, so the preferences screen reads the new value right away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_ANALYTICS_ENABLED, enabled).commit();
    }
}
