/*
 * Each run shows the current-time view when blinkOn is true and hides it otherwise, then inverts
 * blinkOn, so consecutive runs alternate.
 */
package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Runnable to blink the current time text.
 */
final class BlinkRunnable11 implements Runnable {
    final Audio140670 audio;

    BlinkRunnable11(Audio140670 audio) {
        this.audio = audio;
    }

    //  Blink the text.
    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkOn) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flipped only when the view exists, so a run without a view leaves the blink phase
            // unchanged.
            audio.blinkOn = !audio.blinkOn;
        }
    }

}
