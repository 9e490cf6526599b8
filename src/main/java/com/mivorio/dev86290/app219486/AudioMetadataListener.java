/*
 * The callback through which loaded audio tags are handed back.
 */
package com.mivorio.dev86290.app219486;

interface AudioMetadataListener {
    /**
     * Called on the main thread with the tags read, never with null.
     */
    void onMetadataLoaded(AudioMetadata metadata);
}
