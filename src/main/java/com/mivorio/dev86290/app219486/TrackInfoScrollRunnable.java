/*
 * Moves the given ScrollView to the activity's trackInfoScrollY when run. The offset is read at
 * run time, not when the object is built.
 */
package com.mivorio.dev86290.app219486;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's saved scroll position.
 */
final class TrackInfoScrollRunnable implements Runnable {
    private final Podcast8875 activity;
    private final ScrollView scrollView;

    TrackInfoScrollRunnable(Podcast8875 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        // X stays 0; only the vertical offset is kept.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
