/*
 * Scrolls the view vertically to audio.trackInfoScrollY, read when run rather than when built.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToEndAltRunnable implements Runnable {
	final Audio140764 audio;

	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}

	ScrollToEndAltRunnable(Audio140764 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	} final ScrollView view;
}
