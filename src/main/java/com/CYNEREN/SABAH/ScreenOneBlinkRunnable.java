package com.CYNEREN.SABAH;

import android.widget.TextView;

// Toggles the visibility of the current time view on each run.
final class ScreenOneBlinkRunnable implements Runnable {
	final Audio140775 activity;

	ScreenOneBlinkRunnable(Audio140775 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			// The flag holds the visibility for this run and is flipped afterwards, so repeated
			// posts alternate the view.
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(TextView.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(TextView.INVISIBLE);
			}

			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
