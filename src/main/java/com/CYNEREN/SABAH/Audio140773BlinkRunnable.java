/*
 * Makes the current-time label blink: each run applies the visibility held in audio.timeVisible,
 * then flips that flag so the next run applies the opposite.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class Audio140773BlinkRunnable implements Runnable {
	final Audio140773 audio;

	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.timeVisible) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.timeVisible = (!audio.timeVisible);
		}
	}

	Audio140773BlinkRunnable(Audio140773 audio) {
		this.audio = audio;
	}
}// end class Audio140773BlinkRunnable{}
