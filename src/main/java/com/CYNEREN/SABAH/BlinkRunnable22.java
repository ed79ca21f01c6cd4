/*
 * Each run shows or hides timeCurrentView according to blinkVisible and then flips the flag, so
 * repeated runs make it blink; a null view leaves the flag unchanged.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkRunnable22 implements Runnable {
	final Audio140665 audio;

	BlinkRunnable22(Audio140665 audio140665) {
		audio = audio140665;
	}

	@Override
	public final void run() {
		if (audio.timeCurrentView != null) {
			if (audio.blinkVisible)
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
