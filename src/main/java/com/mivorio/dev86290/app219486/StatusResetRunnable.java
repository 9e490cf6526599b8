/*
 * Reaches the episode activity through the receiver's activity field, so it needs the receiver
 * rather than the activity itself.
 */
package com.mivorio.dev86290.app219486;

/**
 * Clears the episode screen's status line after a passing message such as "deleted".
 */
final class StatusResetRunnable implements Runnable {
    private final Podcast8875_Episode.AudioCacheServiceReceiver receiver;

    StatusResetRunnable(Podcast8875_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    public final void run() {
        this.receiver.activity.setStatusText("");
    }
}
