/*
 * Wraps one HolderCallback in an object whose reference cannot be changed.
 */
package com.mivorio.dev86290.app219486;

/**
 * Holds the list screen's HolderCallback (Podcast8875.playbackHelper).
 */
final class CallbackHolder {
    final HolderCallback callback;

    CallbackHolder(HolderCallback callback) {
        this.callback = callback;
    }
}
