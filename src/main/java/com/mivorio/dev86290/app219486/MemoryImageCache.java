/*
 * Keeps bitmaps behind soft references so the garbage collector may reclaim them; the key stays
 * after that, so containsBitmap can be true while getBitmap gives null.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryImageCache implements ImageCache {
    private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap();

    public final Bitmap getBitmap(String url) {
        return cache.get(url).get();
    }

    public final void putBitmap(String url, Bitmap bm) {
        cache.put(url, new SoftReference(bm));
    }

    public final boolean containsBitmap(String url) {
        return cache.containsKey(url);
    }
}
