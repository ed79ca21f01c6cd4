package com.CYNEREN.SABAH;

import android.view.View;

final class VisibilityBlinker implements Runnable {
    final Audio140647 audio;

    VisibilityBlinker(Audio140647 paramAudio140647) {
        this.audio = paramAudio140647;
    }

    /**
     * Each run flips the current-time view between VISIBLE and INVISIBLE. blinkVisible holds the
     * state for the next run, so repeated posts make the view blink.
     */
    @Override
    public final void run() {
        if (this.audio.timeCurrentView != null) {
            if (this.audio.blinkVisible)
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = (!this.audio.blinkVisible);
        }
    }
}
