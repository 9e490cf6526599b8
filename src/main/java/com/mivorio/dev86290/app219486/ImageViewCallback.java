/*
 * Sets a loaded drawable on an ImageView held by soft reference, skipping a view already
 * collected, when the view's tag is null or matches the expected tag ignoring case.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewCallback implements ImageLoaderCallback {
    private final SoftReference<ImageView> viewRef;
    private final String expectedTag;

    public ImageViewCallback(ImageView view, String expectedTag) {
        this.viewRef = new SoftReference(view);
        this.expectedTag = expectedTag;
    }

    public final void onDrawableLoaded(Drawable drawable) {
        ImageView view = this.viewRef.get();
        if (view != null) {
            // The view's tag must be a String or null, or this cast throws.
            String tag = (String) view.getTag();
            if (tag != null ? tag.equalsIgnoreCase(this.expectedTag) : true) {
                view.setImageDrawable(drawable);
                view.setTag(null);
            }

        }
    }
}
