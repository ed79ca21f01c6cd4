package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run
 */
final class VisibilityBlinkTask2 implements Runnable {
    final Audio140766 audio;

    VisibilityBlinkTask2(Audio140766 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        // A null view skips the run without flipping blinkVisible, so blinking resumes in the same
        // phase.
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after use: true shows the view now and hides it on the next run.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
