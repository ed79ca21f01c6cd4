package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Each run flips blinkVisible and shows or hides the current-time view, so repeated runs make it
 * blink.
 */
final class PlayerBlinkTask implements Runnable {
    final Audio140762 audio;

    PlayerBlinkTask(Audio140762 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView == null) {
            return;
        }

        if (audio.blinkVisible) {
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            audio.timeCurrentView.setVisibility(View.INVISIBLE);
        }

        audio.blinkVisible = !audio.blinkVisible;
    }
}
