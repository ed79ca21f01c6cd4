package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Flips the current-time label each time it runs, making it blink while paused.
 */
final class Audio140771ProgressTickRunnable implements Runnable {
	Audio140771ProgressTickRunnable(Audio140771 owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.currentTimeView != null) {
			owner.currentTimeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			visible = !visible;
		}
	}

	private final Audio140771 owner;
	private boolean visible;
}
