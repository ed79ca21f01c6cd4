/*
 * Each run shows or hides the current-time view according to blinkVisible, then flips the flag. A
 * null view is skipped.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkRunnableAlt2 implements Runnable {
	final Audio140659 player;

	BlinkRunnableAlt2(Audio140659 p) { this.player = p; }

	@Override
	public final void run() {
		if (player.timeCurrentView != null) {
			if (player.blinkVisible) {
				player.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				player.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			player.blinkVisible = !player.blinkVisible;
		}
	}
}
