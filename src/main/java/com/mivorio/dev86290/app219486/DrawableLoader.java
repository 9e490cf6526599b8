package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Queues icon requests for a background thread, which reads them from a TypedArray and posts
 * results through handler.
 */
public final class DrawableLoader {
    final DrawableCache cache;
    WeakReference<Context> contextRef = null;
    Thread loaderThread;
    final DrawableLoaderTask loaderTask;
    WeakReference<TypedArray> iconArrayRef = null;
    private int iconArrayResId = 0;
    /**
     * Handler binds to the constructing thread's Looper, so the loader must be created on a thread
     * that has one.
     */
    final Handler handler = new Handler();
    final List<DrawableRequest> requestQueue;

    DrawableLoader(DrawableCache cache, Context context) {
        this.loaderTask = new DrawableLoaderTask(this);
        this.loaderThread = new Thread(this.loaderTask);
        // Filled on the caller's thread and drained on the worker's, so each call is synchronised.
        this.requestQueue = Collections.synchronizedList(new ArrayList<DrawableRequest>());
        this.cache = cache;
        this.iconArrayResId = R.array.activity_000_icons;
        this.contextRef = new WeakReference<>(context);
        // The context and the array are held weakly. The task reloads the array when it has been
        // collected.
        Resources resources = context.getResources();
        if (resources != null) {
            this.iconArrayRef = new WeakReference<>(resources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    /**
     * A cache hit returns the icon at once. Otherwise this queues the request, returns null, and
     * reports through the callback.
     */
    public final Drawable load(int iconIndex, DrawableCallback callback) {
        if (this.cache.containsDrawable(iconIndex)) {
            Drawable drawable = this.cache.getDrawable(iconIndex);
            if (drawable != null) {
                return drawable;
            }
        }
        DrawableRequest request = new DrawableRequest(this);
        request.iconIndex = iconIndex;
        request.callback = callback;
        this.requestQueue.add(request);
        // A started worker may already be past its last look at the queue, and a finished one
        // cannot be restarted, so a new Thread runs the same task; the task's lock keeps the
        // threads one after the other.
        if (this.loaderThread.getState() != Thread.State.NEW) {
            this.loaderThread = new Thread(this.loaderTask);
        }
        this.loaderThread.start();
        return null;
    }

    public final void recycleIcons() {
        TypedArray iconArray;
        if (this.iconArrayRef != null && (iconArray = this.iconArrayRef.get()) != null) {
            iconArray.recycle();
        }
    }

    /**
     * Recycles the current array before obtaining a fresh one from iconArrayResId.
     */
    public final void reloadIcons(Resources resources) {
        recycleIcons();
        if (resources != null) {
            this.iconArrayRef = new WeakReference<>(resources.obtainTypedArray(this.iconArrayResId));
        }
    }
}
