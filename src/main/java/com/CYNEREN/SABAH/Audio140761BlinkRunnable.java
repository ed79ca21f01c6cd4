/*
 * Each run flips the current-time view's visibility using audio.dirty as the phase: true shows the
 * view, false hides it, and the flag is then inverted for the next run. Nothing happens while the
 * view is null.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class Audio140761BlinkRunnable implements Runnable {
    final Audio140761 audio;

    Audio140761BlinkRunnable(Audio140761 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.dirty) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            boolean dirty = audio.dirty;
            audio.dirty = dirty ? false : true;
        }
    }
}
