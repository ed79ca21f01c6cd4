package com.CYNEREN.SABAH;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up every screen does in onCreate.
 */
final class ActivityUtils {
    /**
     * A 32-bit, dithered window, so the background images and the frosting over them show no
     * banding.
     */
    static void setup(Activity activity) {
        Window window = activity.getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }
}
