package com.CYNEREN.SABAH;

import android.view.View;

final class SecondaryBlinkRunnable implements Runnable {
    SecondaryBlinkRunnable(Audio140753 a) {
        audio = a;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void run() {
        // Each call toggles the time view's visibility; fetchingMetadata serves as the blink
        // phase, flipped every run.
        if (audio.timeCurrentView != null) {
            if (audio.fetchingMetadata) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.fetchingMetadata = !audio.fetchingMetadata;
        }
    }

    private final Audio140753 audio;
}
