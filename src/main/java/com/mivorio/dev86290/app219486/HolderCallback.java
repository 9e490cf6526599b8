/*
 * Stores one Podcast8875 reference, set at construction and never changed afterwards.
 */
package com.mivorio.dev86290.app219486;

/**
 * The list screen a CallbackHolder reports to.
 */
final class HolderCallback {
    final Podcast8875 activity;

    HolderCallback(Podcast8875 activity) {
        this.activity = activity;
    }
}
