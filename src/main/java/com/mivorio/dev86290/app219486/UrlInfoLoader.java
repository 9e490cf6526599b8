/*
 * Runs MediaMetadataRetriever on a worker thread against the address passed as the first execute
 * argument. It builds AudioMetadata from the tags and hands it to the listener on the main thread.
 * Cancelling drops the listener, so a cancelled lookup never reports.
 */
package com.mivorio.dev86290.app219486;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote or local item by its address in the background, like
 * MetadataLoadTask does for an asset. A failure yields AudioMetadata.empty().
 */
final class UrlInfoLoader extends AsyncTask implements BackgroundTask {
    /**
     * Not final because onCancelled sets it to null.
     */
    private AudioMetadataListener listener;

    UrlInfoLoader(AudioMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map is passed with the address. An unreadable source makes
            // setDataSource throw a RuntimeException, which the catch turns into empty metadata.
            retriever.setDataSource((String) urls[0], new HashMap<String, String>());
            // Artist falls back to the album artist tag when the artist tag is absent.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new AudioMetadataBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            return AudioMetadata.empty();
        } finally {
            // The retriever is released on every path. release declares IOException here, and it
            // is ignored because the result has already been chosen.
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // A second guard alongside the isCancelled check in onPostExecute.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object metadata) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded((AudioMetadata) metadata);
        }
    }
}
