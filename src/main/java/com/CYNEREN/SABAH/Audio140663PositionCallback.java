package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Flips the current-time label each time it runs, making it blink while paused.
 */
final class Audio140663PositionCallback implements Runnable {
    Audio140663PositionCallback(Audio140663 owner) {
        this.owner = owner;
    }

    public final void run() {
        if (owner.currentTimeView != null) {
            if (owner.blinkVisible) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            owner.blinkVisible = !owner.blinkVisible;
        }
    }

    private final Audio140663 owner;
}
