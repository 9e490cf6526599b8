/*
 * Keeps one screen and one item so that the asset error can be reported later, from a Runnable.
 */
package com.mivorio.dev86290.app219486;

import android.widget.Toast;

/**
 * The asset of the item could not be opened: the loading dialog closes and a toast says so.
 */
final class AssetErrorRunnable implements Runnable {
    private final Podcast8875 activity;
    private final AudioItem item;

    AssetErrorRunnable(Podcast8875 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        // Dialog 3 must have been shown on this activity before; otherwise dismissDialog throws.
        this.activity.dismissDialog(3);
        Toast.makeText(this.activity, this.activity.getString(R.string.unable_to_get_track_info, this.item.getTitle()), Toast.LENGTH_LONG).show();
    }
}
