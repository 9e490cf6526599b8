/*
 * Holds one shared, opaque grey drawable, sized once in the static initializer; the private
 * constructor prevents instances.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stands for every image in rendered HTML: a small light grey square.
 */
final class PlaceholderImages {
    static final Drawable placeholderDrawable = new ColorDrawable(0xFFCCCCCC);

    static {
        // A ColorDrawable has no intrinsic size, so without these bounds it would draw as an empty
        // rectangle.
        placeholderDrawable.setBounds(0, 0, 16, 16);
    }

    private PlaceholderImages() {
    }
}
