/*
 * Each run shows or hides currentTimeView according to blinkVisible and then flips the flag, so
 * posting it repeatedly makes it blink; with no view the flag stays as is.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkRunnable8 implements Runnable {
	final Audio140664 audio;

	BlinkRunnable8(Audio140664 audio140664) {
		audio = audio140664;
	}

	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.blinkVisible)
				audio.currentTimeView.setVisibility(View.VISIBLE);
			else
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
