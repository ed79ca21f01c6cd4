package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class Audio140653SeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio140653 activity;

	Audio140653SeekListener(Audio140653 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user drags seek, and only while the service plays this playlist. The time label
		// follows the drag either way.
		if (fromUser && (activity.audioService != null))
		{
			if (activity.isPlayingThisPlaylist())
				activity.audioService.seekTo(progress);

			activity.setCurrentTime(TimeFormat.format(progress));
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
