/*
 * Each run flips the current-time view between visible and invisible and does nothing when the
 * view is null; it never reschedules itself, so repeated blinking depends on the caller.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkRunnable6 implements Runnable {

    BlinkRunnable6(Audio140660 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }

    private final Audio140660 audio;
}
