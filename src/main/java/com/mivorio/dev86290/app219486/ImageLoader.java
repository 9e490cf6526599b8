package com.mivorio.dev86290.app219486;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageLoader {
    final ImageCache cache;
    final List<ImageRequest> pending;
    private final LoaderRunnable loader;
    private Thread thread;
    private static final String TAG = ImageLoader.class.getName();
    final Handler mainHandler;

    private ImageLoader(ImageCache cache) {
        // Created on the constructing thread, which needs a Looper. All callbacks are posted back
        // to that thread.
        this.mainHandler = new Handler();
        this.loader = new LoaderRunnable(this);
        this.thread = new Thread(loader);
        this.cache = cache;
        // Filled on the caller's thread and drained on the worker's, so each call is synchronised.
        this.pending = Collections.synchronizedList(new ArrayList<ImageRequest>());
    }

    public static ImageLoader create() {
        return new ImageLoader(new MemoryImageCache());
    }

    /**
     * A cache hit returns a drawable at once. Otherwise this queues the request, returns null, and
     * reports through the callback.
     */
    public final Drawable load(String url, ImageLoaderCallback callback) {
        BitmapDrawable drawable = null;
        if (this.cache.containsBitmap(url)) {
            Bitmap bitmap = this.cache.getBitmap(url);
            // A soft reference may be cleared, so a cached key can still yield null.
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
                return drawable;
            }
        }

        ImageRequest req = new ImageRequest(this);
        req.url = url;
        req.callback = callback;
        this.pending.add(req);
        // A started worker may already be past its last look at the queue, and a finished one
        // cannot be restarted, so a new Thread runs the same runnable; the runnable's lock keeps
        // the threads one after the other.
        if (this.thread.getState() != Thread.State.NEW) {
            this.thread = new Thread(loader);
        }
        this.thread.start();

        return drawable;
    }
}
