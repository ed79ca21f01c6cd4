/*
 * Scrolls the given ScrollView to activity.trackInfoScrollY, reading the offset when run is called
 * rather than when the object is constructed.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5
implements Runnable {
	
	final Audio140759 activity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable5(Audio140759 activity,
			ScrollView scrollView) {
		
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
