package com.CYNEREN.SABAH;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Loads the screens' background images.
 */
final class ImageLoader {
    /**
     * Decodes the image at the largest power-of-two reduction that still covers the display, so a
     * large background costs no more memory than the screen needs. An image that is not a bitmap
     * (an XML drawable) is set as it is.
     */
    static void load(ImageView view, Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        DisplayMetrics metrics = res.getDisplayMetrics();
        int sample = 1;
        while (options.outWidth / (sample * 2) >= metrics.widthPixels
                && options.outHeight / (sample * 2) >= metrics.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(resId);
        }
    }
}
