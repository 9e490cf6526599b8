/*
 * Wraps the analytics library's tracker as one process-wide object reached through getInstance.
 * init builds the tracker from a context only while trackingEnabled is true. The first such call
 * also reports the app's enabled state to Analytics and installs an uncaught exception handler.
 * Sends return without effect until a tracker exists and trackingEnabled is true, and screen views
 * and the start event also need suppressed to be false. The static block starts with suppressed
 * true and trackingEnabled false.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;

public final class AnalyticsTracker {
    private static boolean suppressed;
    private static boolean trackingEnabled;
    private Context appContext;
    private com.google.analytics.tracking.android.ap analyticsInstance;
    private com.google.analytics.tracking.android.bi tracker;

    static {
        suppressed = true;
        trackingEnabled = false;
    }

    public static AnalyticsTracker getInstance() {
        return AnalyticsTrackerHolder.instance;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    AnalyticsTracker() {
        this.appContext = null;
    }

    public final void init(Context context) {
        boolean firstInit;
        if (this.appContext == null) {
            firstInit = true;
        } else {
            firstInit = false;
        }
        // Each call with a context while tracking is enabled rebuilds analyticsInstance and
        // tracker, and appContext keeps the application context rather than the one passed in.
        if (context != null && trackingEnabled) {
            this.appContext = context.getApplicationContext();
            this.analyticsInstance = com.google.analytics.tracking.android.ap.a(context);
            this.tracker = this.analyticsInstance.a("UA-XXXXXXXX-X");
            // Sets the Measurement Protocol fields aip (anonymize IP) to 1 and av (app version).
            this.tracker.a("&aip", "1");
            this.tracker.a("&av", "4.5.1");
        }
        // firstInit was read before appContext was set, so a first call made while tracking is
        // disabled sets nothing, and the next call still counts as first.
        if (firstInit && this.tracker != null) {
            com.google.analytics.tracking.android.ap appAnalytics = com.google.analytics.tracking.android.ap.a(this.appContext);
            boolean disabled = appAnalytics.c();
            Analytics.setAnalyticsEnabled(this.appContext, !disabled);
            com.google.analytics.tracking.android.w.a().a(300);
            // The previous default handler is read before the new one is installed and is handed
            // to t's constructor.
            Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.t(this.tracker, com.google.analytics.tracking.android.w.a(), Thread.getDefaultUncaughtExceptionHandler(), this.appContext));
        }
    }

    public final void trackScreen(String screenName) {
        if (!suppressed) {
            sendScreenView(screenName);
        }
    }

    public final void sendEvent(String category, String action, String label, Long value) {
        if (this.tracker != null && trackingEnabled) {
            if (label == null) {
                // Only a null label is replaced; an empty label is sent as is.
                label = "com.mivorio.dev86290.app219486";
            }
            this.tracker.a(com.google.analytics.tracking.android.av.a(category, action, label, value).a());
        }
    }

    public final void setOptOut(boolean optOut) {
        // Does nothing until init has created an instance.
        if (this.analyticsInstance != null) {
            this.analyticsInstance.b(optOut);
        }
    }

    public final void sendScreenView(String screenName) {
        if (this.tracker != null && trackingEnabled && !suppressed) {
            this.tracker.a("&cd", screenName);
            this.tracker.a(com.google.analytics.tracking.android.av.b().a());
        }
    }

    public final void sendStartEvent() {
        if (!suppressed) {
            // Sends empty category, action and label with value 0; the empty label is not swapped
            // for the package name.
            sendEvent("", "", "", Long.valueOf(0));
        }
    }
}
