/*
 * Scrolls the view vertically to audio.mTrackInfoScrollY, read when run rather than when built.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
	final Audio140763 audio;

	public final void run() {
		view.scrollTo(0, audio.mTrackInfoScrollY);
	}

	ScrollToEndRunnable(Audio140763 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	} final ScrollView view;
}
