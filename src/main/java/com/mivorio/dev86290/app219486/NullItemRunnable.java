/*
 * When run, dismisses the activity's dialog 3 and then shows a long toast with the
 * could-not-get-selected-item string. It must run on the activity's UI thread, and dismissDialog
 * throws if dialog 3 was never shown.
 */
package com.mivorio.dev86290.app219486;

import android.widget.Toast;

/**
 * The loading dialog was shown without an item: it closes and a toast says so.
 */
final class NullItemRunnable implements Runnable {
    private final Podcast8875 activity;

    NullItemRunnable(Podcast8875 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.dismissDialog(3);
        Toast.makeText(this.activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
}
