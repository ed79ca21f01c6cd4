package com.CYNEREN.SABAH;

import android.widget.SeekBar;

/**
 * Turns the user's drags on the seek bar into seeks of the service.
 */
final class Audio140663SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
    Audio140663SeekChangeListener(Audio140663 owner) {
        this.owner = owner;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && owner.audioService != null) {
            // Seeks only while this screen's list plays; the label follows the drag either way.
            if (owner.isPlayingThisPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            owner.setCurrentTime(Audio140663.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    private final Audio140663 owner;
}
