package com.CYNEREN.SABAH;

import android.view.View;

final class SecondaryBlinkRunnable implements Runnable {
    SecondaryBlinkRunnable(Audio140753 a) {
        audio = a;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void run() {
        // Each call toggles the time view's visibility; blinkVisible serves as the blink
        // phase, flipped every run.
        if (audio.timeCurrentView != null) {
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }

    private final Audio140753 audio;
}
