/*
 * Only user drags are acted on, and a seek reaches the service only while this activity's playlist
 * is the one playing.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

/**
 * Listens for seeks made by the user and relays them to the audio service.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio140647 audio;

    SeekBarListener(Audio140647 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar,
                                        int progress, boolean fromUser) {

        // Progress set from code has fromUser false and is ignored, so those updates never turn
        // into seeks.
        if ((fromUser) &&
                (audio.audioService != null)) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The time text follows the thumb even when no seek is sent.
            audio.setCurrentTimeText(Audio140647.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // no-op
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // no-op
    }
}
