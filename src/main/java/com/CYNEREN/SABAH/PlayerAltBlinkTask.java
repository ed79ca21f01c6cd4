package com.CYNEREN.SABAH;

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
            audio.mTimeCurrentView.setVisibility(0);
        } else {
            audio.mTimeCurrentView.setVisibility(4);
        }

        audio.mBlinkVisible = !audio.mBlinkVisible;
    }
}
