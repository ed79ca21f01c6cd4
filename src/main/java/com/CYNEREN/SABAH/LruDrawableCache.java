package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * This cache uses a LruCache to manage its memory cache. Drawables are stored
 * as Bitmaps keyed by their index.
 */
public final class LruDrawableCache implements DrawableCache {
    /**
     * The LruCache instance.
     */
    private final LruCache lruCache;

    /**
     * Reference to the context used to load Drawables.
     */
    private WeakReference contextRef = null;

    /**
     * The context is held weakly. Once it is collected, get returns null even for cached bitmaps.
     */
    public LruDrawableCache(Context paramContext) {
        lruCache = new LruCache(paramContext);
        contextRef = new WeakReference(paramContext);
    }

    @Override
    public final Drawable get(int resId) {
        // Keys are the decimal string of the index, for example 12 becomes "12". put and contains
        // must use the same form.
        Bitmap bitmap = lruCache.get(Integer.toString(resId));
        Context context;
        Resources res = null;
        if (contextRef != null) {
            context = (Context) contextRef.get();
            if (context != null) {
                res = context.getResources();
            } else {
                res = null;
            }
        }
        // Each call builds a new BitmapDrawable around the same cached bitmap.
        if (bitmap != null && res != null) {
            return new BitmapDrawable(res, bitmap);
        }
        return null;
    }

    @Override
    public final void put(int resId, Drawable drawable) {
        Bitmap bitmap = null;
        // If the Drawable is a BitmapDrawable then it's easy to obtain the
        // backing Bitmap
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1 (a ColorDrawable, for example). They are
            // drawn at 1x1 so createBitmap never gets a zero or negative size.
            int width = drawable.getIntrinsicWidth();
            if (width <= 0) {
                width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Draw the Drawable onto a Canvas backed by the new Bitmap
            Canvas canvas = new Canvas(bitmap);
            // This changes the bounds of the caller's drawable, and they stay changed after put
            // returns.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // A BitmapDrawable can hold no bitmap, in which case nothing is cached.
        if (bitmap != null) {
            lruCache.set(Integer.toString(resId), bitmap);
        }
    }

    @Override
    public final boolean contains(int resId) {
        Bitmap bitmap = lruCache.get(Integer.toString(resId));
        return bitmap != null;
    }

}
