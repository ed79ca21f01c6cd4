/*
 * Each run shows or hides the activity's current-time view by blinkVisible and then flips that
 * flag, so repeated runs make it blink; nothing happens while the view is null.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkRunnable15 implements Runnable {

    final Audio140757 activity;

    BlinkRunnable15(Audio140757 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setVisibility(activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
