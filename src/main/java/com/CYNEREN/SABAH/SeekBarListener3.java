/*
 * Acts only on drags by the user, since programmatic updates pass fromUser false. The service
 * seeks only while the activity is playing its playlist, but the time label follows the drag
 * either way.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener
{
	final Audio140654 activity;
	
	SeekBarListener3(Audio140654 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser && (activity.audioService != null))
		{
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			
			activity.setCurrentTime(Audio140654.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
