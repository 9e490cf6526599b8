/*
 * AsyncTask that reads tag metadata from the first AssetFileDescriptor in the background and
 * delivers it to a listener on the main thread. The result is AudioMetadata.empty() when that
 * descriptor is null or the retriever throws an IllegalArgumentException or another
 * RuntimeException. Cancelling drops the listener, and onPostExecute also checks isCancelled, so a
 * cancelled task never reports.
 */
package com.mivorio.dev86290.app219486;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements BackgroundTask {
    private AudioMetadataListener listener;

    public MetadataLoadTask(AudioMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return extractMetadata((AssetFileDescriptor[]) objArr);
    }

    private static AudioMetadata extractMetadata(AssetFileDescriptor... assetFDs) {
        // Only the first descriptor is read; any others are ignored.
        if (assetFDs[0] != null) {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor afd = assetFDs[0];
                // Offset and length limit reading to the descriptor's region, since an asset
                // descriptor can cover part of a larger file.
                metadataRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The artist falls back to the album artist when there is none.
                return new AudioMetadataBuilder().setTitle(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).setArtist(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).setAlbum(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs after the values have been read, on the return path as well as after an
                    // exception, so the retriever is released on every outcome.
                    metadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for a null descriptor and after a caught exception.
        return AudioMetadata.empty();
    }

    @Override
    protected final void onCancelled() {
        // Lets the listener be collected even if the task is still running.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object metadata) {
        AudioMetadata mdi = (AudioMetadata) metadata;
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(mdi);
        }
    }
}
