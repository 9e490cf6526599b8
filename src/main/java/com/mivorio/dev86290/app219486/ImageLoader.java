package com.mivorio.dev86290.app219486;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

public class ImageLoader {
    final ImageCache cache;
    final ArrayList<ImageRequest> pending;
    private final LoaderRunnable loader;
    private Thread thread;
    private static final String TAG = ImageLoader.class.getName();
    final Handler mainHandler;

    private ImageLoader(ImageCache cache) {
        // Created on the constructing thread, which needs a Looper. All callbacks are posted back
        // to that thread.
        this.mainHandler = new Handler();
        this.loader = new LoaderRunnable(this, (byte) 0);
        this.thread = new Thread(loader);
        this.cache = cache;
        this.pending = new ArrayList();
    }

    public static ImageLoader create() {
        return new ImageLoader(new MemoryImageCache());
    }

    /**
     * A cache hit returns a drawable at once. Otherwise this queues the request, returns null, and
     * reports through the callback.
     */
    public final Drawable load(String url, DrawableCallback2 callback) {
        BitmapDrawable drawable = null;
        if (this.cache.containsBitmap(url)) {
            Bitmap bitmap = this.cache.getBitmap(url);
            // A soft reference may be cleared, so a cached key can still yield null.
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
                return drawable;
            }
        }

        ImageRequest req = new ImageRequest(this, (byte) 0);
        req.url = url;
        req.callback = callback;
        this.pending.add(req);
        // A Thread cannot be restarted, so a finished worker is replaced with a new Thread over
        // the same runnable.
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        } else if (this.thread.getState() == Thread.State.TERMINATED) {
            this.thread = new Thread(loader);
            this.thread.start();
        }

        return drawable;
    }
}
