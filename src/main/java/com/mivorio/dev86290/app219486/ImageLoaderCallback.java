/*
 * A single-method callback through which an image loader hands over the drawable it produced.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.drawable.Drawable;

public interface ImageLoaderCallback {
    /**
     * Called on the loader's handler thread. It is not called when no bitmap could be obtained.
     */
    void onDrawableLoaded(Drawable drawable);
}
