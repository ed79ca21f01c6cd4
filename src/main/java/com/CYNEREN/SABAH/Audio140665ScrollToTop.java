package com.CYNEREN.SABAH;

import android.widget.ScrollView;

/**
 * Restores the track-info scroll view to the saved vertical offset.
 */
final class Audio140665ScrollToTop implements Runnable {
	Audio140665ScrollToTop(Audio140665 owner, ScrollView scrollView) {
		this.owner = owner;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0, owner.trackInfoScrollY);
	}

	private final Audio140665 owner;
	private final ScrollView scrollView;
}
