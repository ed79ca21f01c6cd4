package com.CYNEREN.SABAH;

/**
 * Polls the audio service and mirrors its position onto the seek bar and the current-time label.
 */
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
				int pos = audio.audioService.A();
				
				// A position of -1 still goes to the seek bar, but the label shows "0:00".
				if (pos != -1)
				{
					audio.seekBar.setProgress(pos);
					audio.setTimeCurrent(Audio140659.formatTime(pos));
				}
				else
				{
					audio.seekBar.setProgress(pos);
					audio.setTimeCurrent("0:00");
				}
					
				// Reposts audio.progressUpdater only while B() holds, so the loop stops by itself.
				if (audio.audioService.B())
				{
					audio.seekBar.postDelayed(audio.progressUpdater, 1000);
				}
			}
			else
			{
				Audio140659.resetSeekBar();
			}
		}
	}
	
	private final Audio140659 audio;
}
