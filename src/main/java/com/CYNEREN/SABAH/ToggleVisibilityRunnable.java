/*
 * Each run shows or hides cursorView and then inverts blinkVisible.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
	final Audio140764 audio;

	public final void run() {
		if (audio.cursorView != null) {
			if (audio.blinkVisible) {
				audio.cursorView.setVisibility(View.VISIBLE);
			} else {
				audio.cursorView.setVisibility(View.INVISIBLE);
			}
			// Inverting the flag makes the next run do the opposite: true shows now, so the next
			// run hides.
			audio.blinkVisible = (!audio.blinkVisible);
		}
	}

	ToggleVisibilityRunnable(Audio140764 audio) {
		this.audio = audio;
	}
}// end class ToggleVisibilityRunnable{}
