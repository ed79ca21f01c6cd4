/*
 * Scrolls the given view to the player's saved scrollPosition vertically and to 0 horizontally.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollRunnable6 implements Runnable {
	final Audio140657 player;
	final ScrollView scrollView;

	ScrollRunnable6(Audio140657 p, ScrollView s) { this.player = p; this.scrollView = s; }

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.scrollPosition);
	}
}
