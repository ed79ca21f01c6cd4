package com.CYNEREN.SABAH;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * DrawableCallback implementation that uses a soft reference
 * to load Drawables into ImageViews. To prevent ImageViews
 * from being re-used when a request is fulfilled, the
 * target keeps a reference to the ImageView's pending tag
 * value and only loads the Drawable into the ImageView if
 * the tag value matches.
 */
public final class ImageViewTarget implements DrawableCallback {
    /**
     * The ImageView reference.
     */
    private final SoftReference imageRef;

    /**
     * The ImageView's tag value while it was pending the drawable.
     */
    private final int expectedTag;

    /**
     * Construct a new instance.
     *
     * @param view        An ImageView to load drawables into
     * @param expectedTag The tag value the view should have if the request
     *                    hasn't been invalidated in the mean-time
     */
    public ImageViewTarget(ImageView view, int expectedTag) {
        // Soft, so the view can be collected if the request outlives it. The delivery is then
        // dropped.
        imageRef = new SoftReference(view);
        this.expectedTag = expectedTag;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView imageView = (ImageView) imageRef.get();
        if (imageView != null) {
            Object tag = imageView.getTag();
            // A missing or different tag means the view has since been bound to another request,
            // and drawing here would show the wrong image.
            if (tag != null &&
                    tag instanceof Integer &&
                    ((Integer) tag).intValue() == expectedTag) {
                // Clearing the tag makes any later delivery for the same request fail the check
                // above.
                imageView.setTag(null);
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
