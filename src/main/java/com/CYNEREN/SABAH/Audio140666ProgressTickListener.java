package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Ticks while playback is paused: each run flips the current-time label between shown and
 * hidden, so the time blinks.
 */
final class Audio140666ProgressTickListener implements Runnable {
	Audio140666ProgressTickListener(Audio140666 owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.currentTimeView != null) {
			// INVISIBLE keeps the label's space, so the layout does not shift.
			owner.currentTimeView.setVisibility(owner.currentTimeView.getVisibility() == View.VISIBLE
					? View.INVISIBLE : View.VISIBLE);
		}
	}

	private final Audio140666 owner;
}
