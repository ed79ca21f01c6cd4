package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and hidden. A run that finds blinkVisible true
 * makes the view visible.
 */
final class BlinkRunnable implements Runnable {
    final Audio140774 audio;

    BlinkRunnable(final Audio140774 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
