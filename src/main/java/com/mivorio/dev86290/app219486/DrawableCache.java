/*
 * Cache of drawables keyed by int index, with a presence test, a lookup and an insert.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
    boolean containsDrawable(int i);

    Drawable getDrawable(int i);

    void putDrawable(int i, Drawable drawable);
}
