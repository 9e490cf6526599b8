/*
 * Drains DrawableLoader's shared request queue, oldest request first. A cache hit is answered by
 * posting DrawableLoadedRunnable. On a miss the icon is loaded from the loader's TypedArray, put
 * in the cache and posted with DrawableDeliverRunnable, so callbacks run on the loader's handler
 * thread. Requests that cannot be served are dropped without a callback. Each thread the loader
 * starts runs this one object, and the lock on it lets only one thread drain at a time.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoaderTask implements Runnable {
    final DrawableLoader loader;

    DrawableLoaderTask(DrawableLoader dl) {
        this.loader = dl;
    }

    @Override
    public final void run() {
        synchronized (this) {
            while (this.loader.requestQueue.size() > 0) {
                DrawableRequest r = this.loader.requestQueue.remove(0);
                if (r != null) {
                    // Counts as a miss when the cache has no entry or cannot build one, as
                    // LruDrawableCache cannot once its context is gone.
                    if (!this.loader.cache.containsDrawable(r.iconIndex) || this.loader.cache.getDrawable(r.iconIndex) == null) {
                        Context context;
                        if (this.loader.contextRef != null) {
                            context = this.loader.contextRef.get();
                        } else {
                            context = null;
                        }
                        TypedArray iconArray = null;
                        if (this.loader.iconArrayRef != null) {
                            iconArray = this.loader.iconArrayRef.get();
                        }
                        // The array is held weakly; if it was collected while the context is
                        // alive, reloadIcons obtains it again.
                        if (iconArray == null && context != null) {
                            this.loader.reloadIcons(context.getResources());
                            if (this.loader.iconArrayRef != null) {
                                iconArray = this.loader.iconArrayRef.get();
                            }
                        }
                        // Drops the request when the context or array is gone or the index is out
                        // of range. With 10 icons, both 10 and -1 are dropped.
                        if (!(context == null || iconArray == null || r == null || r.iconIndex < 0 || r.iconIndex >= 16777215 || r.iconIndex >= iconArray.length())) {
                            // A NotFoundException drops the request without a callback.
                            try {
                                Drawable d = iconArray.getDrawable(r.iconIndex);
                                if (d != null) {
                                    this.loader.cache.putDrawable(r.iconIndex, d);
                                    // The drawable is cached before the callback is posted, so a
                                    // later request in the queue for the same index is served from
                                    // the cache.
                                    this.loader.handler.post(new DrawableDeliverRunnable(this, r, d));
                                }
                            } catch (Resources.NotFoundException e) {
                            }
                        }
                    } else {
                        this.loader.handler.post(new DrawableLoadedRunnable(this, r));
                    }
                }
            }
        }
    }
}
