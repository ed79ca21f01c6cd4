package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Flips the current-time label each time it runs, making it blink while paused.
 */
final class Audio140778ProgressCallback implements Runnable {
    Audio140778ProgressCallback(Audio140778 owner) {
        this.owner = owner;
    }

    public final void run() {
        if (owner.currentTimeView != null) {
            owner.currentTimeView.setVisibility(owner.showingTrackTime ? View.VISIBLE : View.INVISIBLE);
            owner.showingTrackTime = !owner.showingTrackTime;
        }
    }

    private final Audio140778 owner;
}
