/*
 * Background worker that drains ImageLoader's pending queue, serving each request from the cache
 * or loading, caching and posting it to the main handler.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.Bitmap;

final class LoaderRunnable implements Runnable {
    final ImageLoader imageLoader;

    LoaderRunnable(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public final void run() {
        // ImageLoader starts a fresh Thread on this same runnable for each load, so the lock keeps
        // those threads draining the queue one at a time.
        synchronized (this) {
            while (this.imageLoader.pending.size() > 0) {
                ImageRequest request = this.imageLoader.pending.remove(0);
                if (this.imageLoader.cache.containsBitmap(request.url) && this.imageLoader.cache.getBitmap(request.url) != null) {
                    this.imageLoader.mainHandler.post(new CacheDeliverRunnable(this, request));
                } else {
                    Bitmap bitmap = BitmapUtil.loadBitmap(request.url);
                    // A null bitmap posts no callback.
                    if (bitmap != null) {
                        this.imageLoader.cache.putBitmap(request.url, bitmap);
                        this.imageLoader.mainHandler.post(new BitmapDeliverRunnable(this, request, bitmap));
                    }
                }
            }

        }
    }
}
