/*
 * Posted to the main-thread handler by LoadWorker when the cache already holds the requested
 * position.
 */
package com.CYNEREN.SABAH;

import android.graphics.drawable.Drawable;

/**
 * Runnable that delivers cached Drawables to a listener on the main thread.
 */
final class CachedDrawableDelivery implements Runnable {
    final LoadWorker owner;

    final LoadRequest request;

    CachedDrawableDelivery(LoadWorker worker, LoadRequest request) {
        owner = worker;
        this.request = request;
    }

    @Override
    public final void run() {
        Drawable drawable = null;
        if (request.callback != null) {
            // The cache is read again at delivery time; if the entry is gone by then, the callback
            // is not called at all.
            drawable = owner.loader.cache.get(request.position);
            if (drawable != null)
                request.callback.onDrawableLoaded(drawable);
        }
    }
}
