package com.CYNEREN.SABAH;

import android.view.View;

	//Used to make the elapsed time view blink by toggling its visibility
	final class BlinkRunnableVariant implements
			Runnable {
		/**
		 * Each run flips blinkVisible, so successive runs alternate between VISIBLE and INVISIBLE.
		 * It never reschedules itself.
		 */
		final Audio140756 activity;
		BlinkRunnableVariant(Audio140756 target) {
			activity = target;
		}

		@Override
		public void run() {
	        if (activity.timeCurrentView != null) {
	        	if (activity.blinkVisible)
	        		activity.timeCurrentView.setVisibility(View.VISIBLE);
	        	else
	        		activity.timeCurrentView.setVisibility(View.INVISIBLE);
	        		
	        	activity.blinkVisible = !activity.blinkVisible;	        	
	        }
		}

	}
