/*
 * Reacts to user drags on the seek bar of an Audio140757 by seeking the audio service and updating
 * the time label.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarListener10 implements SeekBar.OnSeekBarChangeListener {

    final Audio140757 activity;

    SeekBarListener10(Audio140757 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from the ticker report fromUser as false, so they never trigger a
        // seek.
        if (fromUser && activity.audioService != null) {
            // The service seeks only when this activity's playlist is the one playing, but the
            // label follows the drag either way.
            if (activity.isPlayingThisPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
