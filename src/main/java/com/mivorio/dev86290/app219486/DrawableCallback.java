/*
 * Receives a loaded drawable; DrawableLoader's runnables call it on the loader's handler thread.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
