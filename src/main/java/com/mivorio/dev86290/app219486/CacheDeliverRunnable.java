/*
 * Delivers a bitmap that was already cached when its request was dequeued, looking it up again on
 * the main thread when it runs.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class CacheDeliverRunnable implements Runnable {
    final ImageRequest request;
    final LoaderRunnable worker;

    CacheDeliverRunnable(LoaderRunnable worker, ImageRequest request) {
        this.worker = worker;
        this.request = request;
    }

    public final void run() {
        if (this.request.callback != null) {
            Bitmap cachedBitmap = this.worker.imageLoader.cache.getBitmap(this.request.url);
            // The soft reference may have been cleared since posting, and then nothing is
            // delivered.
            if (cachedBitmap != null) {
                this.request.callback.onDrawableLoaded(new BitmapDrawable(cachedBitmap));
            }

        }
    }
}
