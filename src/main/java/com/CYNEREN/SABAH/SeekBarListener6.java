/*
 * Acts only on changes made by the user. The time label always follows the dragged position, while
 * the service seeks only when it is playing this owner's playlist. Touch start and stop events are
 * ignored.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener
{
    final Audio140661 owner;

    SeekBarListener6(Audio140661 audio140661)
    {
        owner = audio140661;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Programmatic progress updates arrive with flag false and are ignored.
        if(flag && owner.audioService != null)
        {
        	if(owner.isPlayingThisPlaylist())
                 owner.audioService.seekTo(i);
        	owner.setCurrentTime(TimeFormat.format(i));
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
