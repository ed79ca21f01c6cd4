package com.CYNEREN.SABAH;

import android.view.View;

	//Used to make the elapsed time view blink by toggling its visibility
	final class BlinkRunnable14 implements
			Runnable {
		/**
		 * Each run flips skipAutoplay, so successive runs alternate between VISIBLE and INVISIBLE.
		 * It does not reschedule itself.
		 */
		final Audio140755 activity;
		BlinkRunnable14(Audio140755 target) {
			activity = target;
		}

		@Override
		public void run() {
	        if (activity.currentTimeView != null) {
	        	if (activity.timeVisible)
	        		activity.currentTimeView.setVisibility(View.VISIBLE);
	        	else
	        		activity.currentTimeView.setVisibility(View.INVISIBLE);
	        		
	        	activity.timeVisible = !activity.timeVisible;	        	
	        }
		}

	}
