/*
 * Each run toggles the owning activity's current-time view between visible and invisible, so
 * posting it repeatedly makes the time blink.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkRunnable13 implements Runnable {
    BlinkRunnable13(Audio140752 a) {
        audio = a;
    }

    @Override 
    public void run() {
    	if (audio.timeCurrentView != null) {
			if (audio.blinkVisible)
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			// The phase flips after it is applied, so the next run shows the opposite state.
			audio.blinkVisible = !audio.blinkVisible;
		}
    }

    private final Audio140752 audio;
}
