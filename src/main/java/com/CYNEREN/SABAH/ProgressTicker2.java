/*
 * Sets the seek bar and current-time text from the service position on each run. While playing, it
 * reposts progressUpdater after 1000 ms; without a service or seek bar it does nothing.
 */
package com.CYNEREN.SABAH;

final class ProgressTicker2 implements Runnable
{
	ProgressTicker2(Audio140659 target)
	{
		audio = target;
	}

	public final void run()
	{
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				int pos = audio.audioService.getPosition();
				
				// A position of -1 still goes to the seek bar, but the text shows "0:00" rather
				// than a formatted -1.
				if (pos != -1)
				{
					audio.seekBar.setProgress(pos);
					audio.setTimeCurrent(TimeFormat.format(pos));
				}
				else
				{
					audio.seekBar.setProgress(pos);
					audio.setTimeCurrent("0:00");
				}
					
				// Reposts audio.progressUpdater only while playing, so the loop stops by itself.
				if (audio.audioService.isPlaying())
				{
					audio.seekBar.postDelayed(audio.progressUpdater, 1000);
				}
			}
		}
	}
	
	private final Audio140659 audio;
}
