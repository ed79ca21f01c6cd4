/*
 * Does nothing unless both the service and the seek bar exist.
 */
package com.CYNEREN.SABAH;

//updates the seek bar to the current position in the track
final class ProgressUpdateRunnable4 implements Runnable
{
	final Audio140654 activity;
	
	ProgressUpdateRunnable4(Audio140654 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int pos = activity.audioService.getPosition();
				
				// A position of -1 still reaches the bar unchanged, but the label shows 0:00
				// instead of a formatted time.
				if (pos != -1)
				{
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(Audio140654.formatTime(pos));
				}
				else
				{
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime("0:00");
				}
									
				// The runnable reposts itself every 1000 ms only while playing, so a pause or stop
				// ends the loop until something else posts it again.
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.seekUpdateRunnable, 1000);
			}
		}
	}
}
