package com.CYNEREN.SABAH;

final class BlinkRunnable22 implements Runnable {
	final Audio140665 audio;

	BlinkRunnable22(Audio140665 audio140665) {
		audio = audio140665;
	}

	@Override
	public final void run() {
		if (audio.timeCurrentView != null) {
			// Each run toggles between VISIBLE (0) and INVISIBLE (4). INVISIBLE keeps the view's
			// space, so the surrounding layout never shifts.
			if (audio.blinkVisible)
				audio.timeCurrentView.setVisibility(0);
			else
				audio.timeCurrentView.setVisibility(4);
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
