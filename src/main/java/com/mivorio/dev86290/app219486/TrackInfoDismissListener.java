/*
 * Handles the track info dialog's button: it clears showingTrackInfo first and then dismisses the
 * dialog, so the flag matches what is on screen.
 */
package com.mivorio.dev86290.app219486;

import android.content.DialogInterface;

/**
 * OK on the track info dialog.
 */
final class TrackInfoDismissListener implements DialogInterface.OnClickListener {
    private final Podcast8875 activity;

    TrackInfoDismissListener(Podcast8875 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
        dialog.dismiss();
    }
}
