/*
 * Posted to the loader's handler after the worker has loaded an icon and cached it. It hands that
 * same drawable to the request's callback, and does nothing when the callback is null.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.drawable.Drawable;

final class DrawableDeliverRunnable implements Runnable {
    final Drawable drawable;
    final DrawableRequest request;
    final DrawableLoaderTask task;

    DrawableDeliverRunnable(DrawableLoaderTask dlt, DrawableRequest r, Drawable d) {
        this.task = dlt;
        this.request = r;
        this.drawable = d;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onDrawableLoaded(this.drawable);
        }
    }
}
