/*
 * Turns user drags of the seek bar into seeks on the audio service and updates the time label.
 * Programmatic progress changes, such as PlayerProgressTask's, are filtered out by fromUser.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio140762 audio;

    PlayerSeekListener(Audio140762 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // When another playlist is playing, only the seek is skipped; the label still follows
            // the drag.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }

            audio.setCurrentTimeText(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
