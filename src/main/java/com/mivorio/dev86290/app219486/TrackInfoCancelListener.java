/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, so the
 * activity stops treating the dialog as open.
 */
package com.mivorio.dev86290.app219486;

import android.content.DialogInterface;

/**
 * Back on the track info dialog.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast8875 activity;

    TrackInfoCancelListener(Podcast8875 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
