package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Runnable that retrieves the Drawable for a loader query.
 */
final class LoadWorker implements Runnable {

    final IconLoader loader;

    private LoadWorker(IconLoader tl) {
        loader = tl;
    }

    LoadWorker(IconLoader tl, byte b) {
        this(tl);
    }

    /**
     * Drains the queue and then returns. The thread ends rather than waiting for new requests.
     */
    @Override
    public final void run() {
        // Allows only one run on this worker at a time.
        synchronized (this) {
            // Handle requests one at a time, until the processing queue is
            // empty.
            while (loader.queue.size() > 0) {
                // Taking from the head serves requests in arrival order.
                LoadRequest request = (LoadRequest) loader.queue
                        .remove(0);
                if (request == null) {
                    continue;
                }
                // If cache has key and Drawable exists
                if (loader.cache.contains(request.position)) {
                    Drawable d = loader.cache.get(request.position);
                    if (d != null) {
                        loader.handler.post(new CachedDrawableDelivery(this,
                                request));
                        continue;
                    }
                }
                Context context = null;
                // Get the context
                if (loader.contextRef != null) {
                    context = (Context) loader.contextRef.get();
                }
                TypedArray typedArray = null;
                // Get the TypedArray of drawables
                if (loader.typedArrayRef != null) {
                    typedArray = (TypedArray) loader.typedArrayRef
                            .get();
                }
                // If array got released for some reason and we have a context,
                // let's reload it
                if (typedArray == null && context != null) {
                    Resources resources = context.getResources();
                    loader.reloadTypedArray(resources);
                    if (loader.typedArrayRef != null) {
                        typedArray = (TypedArray) loader.typedArrayRef
                                .get();
                    }
                }
                // The position must be in [0, 0x00FFFFFF) and below the array length. Any other
                // position is dropped and no callback runs.
                if (context != null
                        && typedArray != null
                        && request != null
                        && request.position >= 0
                        && request.position < 0x00FFFFFF
                        && request.position < typedArray.length()) {
                    try {
                        // Get Drawable at position
                        Drawable d = typedArray.getDrawable(request.position);
                        // Caching before posting lets later requests for the same position hit the
                        // cache.
                        if (d != null) {
                            // Put it in the cache
                            loader.cache.put(request.position, d);
                            // Deliver it via the main thread handler
                            loader.handler.post(new DrawableDelivery(this,
                                    request, d));
                        }
                    } catch (Resources.NotFoundException error) {
                        // A missing resource skips only this request; the loop carries on.
                        continue;
                    }
                }
            }
        }
    }
}
