/*
 * Posted when the icon was already cached. It reads the icon from the cache again and calls back
 * only if a callback is set and the cache still returns a drawable.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.drawable.Drawable;

final class DrawableLoadedRunnable implements Runnable {
    final DrawableRequest request;
    final DrawableLoaderTask task;

    DrawableLoadedRunnable(DrawableLoaderTask dlt, DrawableRequest r) {
        this.task = dlt;
        this.request = r;
    }

    @Override
    public final void run() {
        Drawable d;
        if (this.request.callback != null && (d = this.task.loader.cache.getDrawable(this.request.iconIndex)) != null) {
            this.request.callback.onDrawableLoaded(d);
        }
    }
}
