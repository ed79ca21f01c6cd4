/*
 * Copies the service's playback position into the seek bar and time label. While the service is
 * playing it posts the owner's seekBarUpdater again 1000 ms later, so updates stop once playback
 * stops.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdateRunnable6 implements Runnable
{
    final Audio140661 owner;

    ProgressUpdateRunnable6(Audio140661 audio140661)
    {
        owner = audio140661;
    }

    @Override
    public final void run()
    {
        if(owner.audioService != null)
            if(owner.seekBar != null)
            {
                int i = owner.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if(i != -1)
                {
                    owner.seekBar.setProgress(i);
                    owner.setCurrentTime(TimeFormat.format(i));
                } else
                {
                    owner.seekBar.setProgress(i);
                    owner.setCurrentTime("0:00");
                }
                if(owner.audioService.isPlaying())
                    owner.seekBar.postDelayed(owner.seekBarUpdater, 1000L);
            }
    }
}
