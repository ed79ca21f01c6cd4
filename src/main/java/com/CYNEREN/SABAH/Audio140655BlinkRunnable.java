/*
 * Each run flips Audio140655's current-time view between visible and invisible, so repeated runs
 * make the time blink. blinkVisible holds the state the next run applies, and nothing happens
 * before the view exists.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class Audio140655BlinkRunnable implements Runnable {
    final Audio140655 audio;

    Audio140655BlinkRunnable(Audio140655 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.currentTimeView == null) {
            return;
        }
        if (this.audio.blinkVisible) {
            this.audio.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            this.audio.currentTimeView.setVisibility(View.INVISIBLE);
        }
        this.audio.blinkVisible = !this.audio.blinkVisible;
    }
}
