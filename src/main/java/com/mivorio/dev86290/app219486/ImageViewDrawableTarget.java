/*
 * Callback that sets a loaded drawable on an ImageView only while the view is softly reachable and
 * its tag is an Integer equal to expectedTag.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableTarget implements DrawableCallback {
    private final int expectedTag;
    private final SoftReference<ImageView> viewRef;

    public ImageViewDrawableTarget(ImageView iv, int expectedTag) {
        this.viewRef = new SoftReference<>(iv);
        this.expectedTag = expectedTag;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        Object tag;
        ImageView iv = this.viewRef.get();
        if (iv != null && (tag = iv.getTag()) != null && (tag instanceof Integer) && ((Integer) tag).intValue() == this.expectedTag) {
            // Clearing the tag makes any later delivery with this tag do nothing. With expectedTag
            // 5, a view retagged 7 is left alone.
            iv.setTag(null);
            iv.setImageDrawable(drawable);
        }
    }
}
