/*
 * A Runnable so that it can be posted to a handler. Each run reads the service position once and
 * sets the seek bar's progress to it, in whatever units getPosition returns.
 */
package com.mivorio.dev86290.app219486;

/**
 * Moves the list screen's seek bar to the audio service's position; does nothing while either
 * is missing.
 */
final class ProgressRunnable implements Runnable {
    private final Podcast8875 activity;

    ProgressRunnable(Podcast8875 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.seekBar != null && this.activity.audioService != null) {
            this.activity.seekBar.setProgress(this.activity.audioService.getPosition());
        }
    }
}
