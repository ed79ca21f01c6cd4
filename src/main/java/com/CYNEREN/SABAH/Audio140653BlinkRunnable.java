package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Each run flips the current-time label between visible and invisible, so the ticker makes it
 * blink.
 */
final class Audio140653BlinkRunnable implements Runnable
{
	final Audio140653 activity;
	private boolean visible;

	Audio140653BlinkRunnable(Audio140653 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.currentTimeView != null)
		{
			activity.currentTimeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			visible = !visible;
		}
	}
}
