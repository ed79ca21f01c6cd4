/*
 * Pushes the service's current position into the seek bar and time label. While the service is
 * playing it posts the owner's seekTicker again after 1000 ms; with no seek bar it only calls the
 * position-logging hook.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdateRunnableSecond implements Runnable
{
    final Audio140662 owner;

    ProgressUpdateRunnableSecond(Audio140662 audio140662)
    {
        owner = audio140662;
    }

    @Override
    public final void run()
    {
        if(owner.audioService != null)
            if(owner.seekBar != null)
            {
                int i = owner.audioService.getPosition();
                // A -1 position still sets the seek bar progress, but the label reads 0:00 rather
                // than a formatted time.
                if(i != -1)
                {
                    owner.seekBar.setProgress(i);
                    owner.setCurrentTime(Audio140662.formatTime(i));
                } else
                {
                    owner.seekBar.setProgress(i);
                    owner.setCurrentTime("0:00");
                }
                if(owner.audioService.isPlaying())
                    owner.seekBar.postDelayed(owner.seekTicker, 1000L);
            } else
            {
                Audio140662.logsPositionChanges();
            }
    }
}
