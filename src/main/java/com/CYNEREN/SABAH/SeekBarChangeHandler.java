/*
 * Turns user drags of the seek bar into service seeks and keeps the time label in step with the
 * thumb.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

    SeekBarChangeHandler(Audio140660 owner) {
        audio = owner;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek requested from user
        if (fromUser && audio.audioService != null) {
            // Without an active playlist the label still follows the thumb, but playback does not
            // move.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(TimeFormat.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    private final Audio140660 audio;
}
