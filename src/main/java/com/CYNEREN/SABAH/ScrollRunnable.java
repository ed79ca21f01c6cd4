/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY. The field is read when the
 * runnable runs, not when it is built, so later changes are used.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Audio140775 activity;
	final ScrollView scrollView;

	ScrollRunnable(Audio140775 audio, ScrollView view) {
		activity = audio;
		scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
