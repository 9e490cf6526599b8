/*
 * Hands a bitmap decoded on the loader thread to the request's callback, wrapped in a new
 * BitmapDrawable; LoaderRunnable posts it to the main handler so the callback runs there.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class BitmapDeliverRunnable implements Runnable {
    final Bitmap bitmap;
    final ImageRequest request;
    final LoaderRunnable worker;

    BitmapDeliverRunnable(LoaderRunnable worker, ImageRequest request, Bitmap bitmap) {
        this.worker = worker;
        this.request = request;
        this.bitmap = bitmap;
    }

    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onDrawableLoaded(new BitmapDrawable(this.bitmap));
        }

    }
}
