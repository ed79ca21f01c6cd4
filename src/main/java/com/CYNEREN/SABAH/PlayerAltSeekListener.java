/*
 * Turns user drags of the seek bar into seeks on the audio service and updates the time label.
 * Programmatic progress changes, such as the progress task's, are filtered out by fromUser.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class PlayerAltSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio140763 audio;

    PlayerAltSeekListener(Audio140763 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.mAudioService != null) {
            // When another playlist is playing, only the seek is skipped; the label still follows
            // the drag.
            if (audio.isPlayingThisPlaylist()) {
                audio.mAudioService.seekTo(progress);
            }

            audio.setCurrentTimeText(Audio140763.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
