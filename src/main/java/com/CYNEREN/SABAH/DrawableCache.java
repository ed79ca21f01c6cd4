package com.CYNEREN.SABAH;

import android.graphics.drawable.Drawable;

/**
 * Drawables keyed by an integer index; IconLoader uses the icon array position. LoadWorker calls
 * contains before get.
 */
public interface DrawableCache {

    /**
     * Returns the cached Drawable for the given index, or null if it is not
     * cached.
     */
    Drawable get(int paramInt);

    /**
     * Stores a Drawable in the cache under the given index.
     */
    void put(int paramInt, Drawable paramDrawable);

    /**
     * Check to see if the cache has the specified index or not
     * 
     * Returns true if present. false otherwise
     */
    boolean contains(int paramInt);
}
