/*
 * Holds the one AnalyticsTracker that getInstance returns, created when this class is initialized.
 */
package com.mivorio.dev86290.app219486;

final class AnalyticsTrackerHolder {
    public static final AnalyticsTracker instance = new AnalyticsTracker();
}
