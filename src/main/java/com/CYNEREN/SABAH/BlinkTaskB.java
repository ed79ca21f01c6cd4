package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkTaskB implements Runnable {
	
	final Audio140760 activity;
	
	BlinkTaskB(Audio140760 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		
		// Each run flips the view's visibility and blinkVisible. It does not reschedule
		// itself; blinking needs repeated posts.
		if (activity.currentTimeView != null) {
			
			if (activity.blinkVisible) {
				
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
