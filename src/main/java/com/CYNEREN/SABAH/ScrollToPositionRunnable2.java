/*
 * Scrolls the given view to trackInfoScrollY, reading the value when the runnable runs rather than
 * when it is created.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	final ScrollView view;
	final Audio140664 audio;

	ScrollToPositionRunnable2(Audio140664 audio140664, ScrollView scrollview) {
		audio = audio140664;
		view = scrollview;
	}

	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
