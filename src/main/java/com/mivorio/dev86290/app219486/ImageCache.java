/*
 * URL-keyed bitmap store used by the image loader and its worker.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.Bitmap;

public interface ImageCache {
    Bitmap getBitmap(String url);

    void putBitmap(String url, Bitmap bm);

    boolean containsBitmap(String url);
}
