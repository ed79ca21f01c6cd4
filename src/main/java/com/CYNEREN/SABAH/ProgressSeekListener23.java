/*
 * Seeks Audio140671's playback when the user moves the seek bar. Progress changes set from code
 * are ignored, and touch start and stop do nothing.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class ProgressSeekListener23
        implements SeekBar.OnSeekBarChangeListener
{
    final Audio140671 audio;

    ProgressSeekListener23(Audio140671 audio)
    {
        this.audio = audio;
    }

    // Event handler for seek clicks on progress bar
    @Override
    public final void onProgressChanged(SeekBar seekbar, int i,
            boolean fromUser)
    {
        // setProgress calls from code, such as the timer update, arrive with fromUser false, so
        // they never loop back into seekTo.
        if (!fromUser)
        {
            return;
        }
        if (audio.audioService != null)
        {
            // The time label follows the drag even when this playlist is not the one playing; only
            // the service seek depends on it.
            if (audio.isPlayingPlaylist())
            {
                audio.audioService.seekTo(i);
            }
            audio.setTimeCurrent(TimeFormat.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
        // ignore
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
        // ignore
    }
}
