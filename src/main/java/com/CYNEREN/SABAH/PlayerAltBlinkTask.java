package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Each run flips mBlinkVisible and shows or hides the current-time view, so repeated runs make it
 * blink.
 */
final class PlayerAltBlinkTask implements Runnable {
    final Audio140763 audio;

    PlayerAltBlinkTask(Audio140763 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.mTimeCurrentView == null) {
            return;
        }

        if (audio.mBlinkVisible) {
            audio.mTimeCurrentView.setVisibility(View.VISIBLE);
        } else {
            audio.mTimeCurrentView.setVisibility(View.INVISIBLE);
        }

        audio.mBlinkVisible = !audio.mBlinkVisible;
    }
}
