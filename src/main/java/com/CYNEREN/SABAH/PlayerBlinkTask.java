package com.CYNEREN.SABAH;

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
            audio.timeCurrentView.setVisibility(0);
        } else {
            audio.timeCurrentView.setVisibility(4);
        }

        audio.blinkVisible = !audio.blinkVisible;
    }
}
