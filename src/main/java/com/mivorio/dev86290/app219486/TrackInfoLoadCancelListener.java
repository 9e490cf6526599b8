/*
 * Stops a pending track info lookup when its loading dialog is cancelled, and forgets the item the
 * lookup was for.
 */
package com.mivorio.dev86290.app219486;

import android.content.DialogInterface;

/**
 * Back on the loading dialog stops the lookup, so nothing is shown afterwards.
 */
final class TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast8875 activity;

    TrackInfoLoadCancelListener(Podcast8875 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            // cancel(true) also asks the running work to be interrupted. Clearing the field
            // afterwards means a second cancel finds nothing to call.
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
        }
        this.activity.trackInfoItem = null;
    }
}
