package com.CYNEREN.SABAH;

import android.widget.ScrollView;

//Runnable used by ScrollView on start to set start scroll position
	final class ScrollRunnable11 implements
			Runnable {
		final Audio140755 activity;
		final ScrollView scrollView;
		
		ScrollRunnable11(Audio140755 target, ScrollView view) {
			activity = target;
			scrollView = view;
		}

		@Override
		public void run() {			
	        // Only the vertical offset is restored; x is always 0.
	        scrollView.scrollTo(0, activity.trackInfoScrollY);
		}

	}
