package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads icons from a resource array on loaderThread and posts the results through handler.
 * Requests wait in queue until LoadWorker drains it. The handler binds to the Looper of the
 * constructing thread, so the loader must be created on a thread that has one.
 */
public final class IconLoader {
    /**
     * Internal handler to post delivery sequences to the main thread.
     */
    final Handler handler = new Handler();
    /**
     * Loader runnable that retrieves the Drawable.
     */
    final LoadWorker loaderRunnable =
            new LoadWorker(this, (byte) 0);
    /**
     * Queue of requests to process.
     */
    final ArrayList queue;
    /**
     * The Drawable cache implementation.
     */
    final DrawableCache cache;

    /**
     * Reference to the context used to load Drawables.
     */
    WeakReference contextRef = null;
    /**
     * Reference to the TypedArray containing the icon Drawables.
     */
    WeakReference typedArrayRef = null;
    /**
     * The resource id of the icon array.
     */
    private int iconArrayId = 0;
    /**
     * The actual thread that loads Drawables.
     */
    Thread loaderThread = new Thread(loaderRunnable);

    IconLoader(DrawableCache cache, Context context) {
        this.cache = cache;
        queue = new ArrayList();
        // Kept so that reloadTypedArray obtains the same array again.
        iconArrayId = R.array.activity_000_icons;
        contextRef = new WeakReference(context);
        // Get the actual array of icons.
        Resources res = context.getResources();
        if (res != null) {
            // Only a weak reference is kept. If the array is collected, LoadWorker obtains it
            // again through reloadTypedArray.
            TypedArray ta =
                    res.obtainTypedArray(R.array.activity_000_icons);
            typedArrayRef = new WeakReference(ta);
        }
    }

    /**
     * Recycles the icon TypedArray if it is still referenced.
     */
    public final void recycleTypedArray() {
        // A recycled array must not be read again. typedArrayRef keeps pointing at it until
        // reloadTypedArray replaces it.
        if (typedArrayRef != null) {
            TypedArray ta =
                    (TypedArray) typedArrayRef.get();
            if (ta != null) {
                ta.recycle();
            }
        }
    }

    /**
     * Recycles the current icon array and obtains it again from the
     * given resources.
     *
     * @param resources The Resources object
     */
    public final void reloadTypedArray(Resources resources) {
        // The old array is released before its reference is overwritten.
        recycleTypedArray();
        if (resources != null) {
            TypedArray ta =
                    resources.obtainTypedArray(iconArrayId);
            typedArrayRef = new WeakReference(ta);
        }
    }
}
