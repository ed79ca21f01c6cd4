package com.CYNEREN.SABAH;

/**
 * Moves the seek bar and the current time to the service's position, and posts itself again a
 * second later while playing.
 */
final class Audio140653ProgressUpdater implements Runnable
{
	final Audio140653 activity;

	Audio140653ProgressUpdater(Audio140653 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if ((activity.audioService != null) && (activity.seekBar != null))
		{
			int position = activity.audioService.getPosition();
			if (position != -1)
			{
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormat.format(position));
			}
			else
			{
				activity.seekBar.setProgress(0);
				activity.setCurrentTime("0:00");
			}

			if (activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.progressRunnable, 1000);
		}
	}
}
