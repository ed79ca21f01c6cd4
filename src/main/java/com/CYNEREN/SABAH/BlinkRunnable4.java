package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Each run flips the time label between visible and invisible, using blinkVisible as the
 * toggle.
 */
final class BlinkRunnable4 implements Runnable
{
	final Audio140654 activity;

	BlinkRunnable4(Audio140654 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		if (activity.currentTimeView != null)
		{
			if (activity.blinkVisible)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
