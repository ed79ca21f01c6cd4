/*
 * When run, it scrolls the given view to x 0 and y equal to the player's scrollPosition.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollRunnableAlt implements Runnable {
	final Audio140658 player;
	final ScrollView scrollView;

	ScrollRunnableAlt(Audio140658 p, ScrollView s) { this.player = p; this.scrollView = s; }

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.scrollPosition);
	}
}
