/*
 * Handles only user-made seek-bar changes: the label tracks the dragged position, and the service
 * seeks only when it is playing this owner's playlist. Tracking start and stop do nothing.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarListenerSecond implements SeekBar.OnSeekBarChangeListener
{
    final Audio140662 owner;

    SeekBarListenerSecond(Audio140662 audio140662)
    {
        owner = audio140662;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Changes set from code, such as the progress ticker's setProgress calls, have flag false
        // and are skipped.
        if(flag && owner.audioService != null)
        {
        	if(owner.isPlayingThisPlaylist())
        		owner.audioService.seekTo(i);
            owner.setCurrentTime(Audio140662.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
