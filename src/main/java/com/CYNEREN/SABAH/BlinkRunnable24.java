package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Runnable to blink the current time text.
 */
final class BlinkRunnable24 implements Runnable {
    final Audio140671 audio;

    BlinkRunnable24(Audio140671 audio) {
        this.audio = audio;
    }

    //  Blink the text.
    @Override
    public final void run() {
        // Each run flips once: blinkVisible chooses this run's visibility, then inverts. INVISIBLE keeps
        // the layout space for neighbouring views.
        if (audio.timeCurrent != null) {
            if (audio.blinkVisible) {
                audio.timeCurrent.setVisibility(View.VISIBLE);
            }
            else {
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            }

            audio.blinkVisible = !audio.blinkVisible;
        }
    }

}
