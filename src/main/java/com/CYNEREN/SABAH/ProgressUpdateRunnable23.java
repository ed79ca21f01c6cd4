package com.CYNEREN.SABAH;

final class ProgressUpdateRunnable23
        implements Runnable
{
    final Audio140671 audio;

    ProgressUpdateRunnable23(Audio140671 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int i = audio.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setTimeCurrent(TimeFormat.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setTimeCurrent("0:00");
                }
                // post handler to update seek bar again in a bit
                if (audio.audioService.isPlaying())
                {
                    // The runnable reposts itself every 1000 ms only while playing. After a pause
                    // or stop the chain ends and has to be restarted elsewhere.
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            } else
            {
                // Without a seek bar it calls updatePlaybackUi and does not repost.
                audio.updatePlaybackUi();
            }
        }
    }
}
