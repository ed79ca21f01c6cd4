package com.CYNEREN.SABAH;

import android.graphics.drawable.Drawable;

/**
 * Interface used to distribute Drawables.
 */
public interface DrawableCallback {
    /**
     * Load the drawable into the appropriate UI element.
     *
     * @param drawable The Drawable to load
     */
    void onDrawableLoaded(Drawable drawable);
}
