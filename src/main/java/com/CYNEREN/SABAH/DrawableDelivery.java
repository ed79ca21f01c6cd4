package com.CYNEREN.SABAH;

import android.graphics.drawable.Drawable;

/**
 * Runnable that delivers Drawables to a listener on the main thread.
 */
final class DrawableDelivery implements Runnable {
    final LoadWorker owner;

    final LoadRequest request;

    final Drawable drawable;

    /**
     * Construct a new instance.
     */
    DrawableDelivery(LoadWorker worker, LoadRequest request,
                     Drawable drawable) {
        this.owner = worker;
        this.request = request;
        this.drawable = drawable;
    }

    /**
     * Runs on the handler thread. With a null callback the drawable is dropped; the worker has
     * already cached it.
     */
    @Override
    public final void run() {
        if (request.callback != null) {
            request.callback.onDrawableLoaded(drawable);
        }
    }
}
