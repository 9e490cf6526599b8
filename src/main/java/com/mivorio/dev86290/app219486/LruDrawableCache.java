/*
 * Stores bitmaps in Picasso's LruCache under the decimal string of the icon index. A
 * BitmapDrawable's own bitmap is stored, and any other drawable is rendered into a new ARGB_8888
 * bitmap. getDrawable wraps the stored bitmap with the resources of a weakly held context, so
 * containsDrawable can be true while getDrawable returns null.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
    private WeakReference<Context> contextRef = null;
    private final LruCache lruCache;

    public LruDrawableCache(Context context) {
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public final Drawable getDrawable(int index) {
        Drawable drawable = null;
        // Index 7 is stored and looked up under the key "7".
        Bitmap b = this.lruCache.get(Integer.toString(index));
        Resources resources = null;
        if (this.contextRef != null) {
            Context context = this.contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }
        // A hit yields a new BitmapDrawable over the stored bitmap.
        if (!(b == null || resources == null)) {
            drawable = new BitmapDrawable(resources, b);
        }
        return drawable;
    }

    @Override
    public final void putDrawable(int index, Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();
            // A drawable without an intrinsic size, such as a ColorDrawable reporting -1, is drawn
            // into a 1 by 1 bitmap.
            if (dw <= 0) {
                dw = 1;
            }
            if (dh <= 0) {
                dh = 1;
            }
            bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds cover the whole bitmap, so the drawable fills it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap != null) {
            this.lruCache.set(Integer.toString(index), bitmap);
        }
    }

    @Override
    public final boolean containsDrawable(int index) {
        return this.lruCache.get(Integer.toString(index)) != null;
    }
}
