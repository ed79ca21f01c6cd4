package com.CYNEREN.SABAH;

import android.widget.SeekBar;

/**
 * Seek bar listener.
 * Seeks the playback service and updates the time label.
 */
final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
    final Audio140669 audio;

    SeekBarListener7(Audio140669 audio1) {
        audio = audio1;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here, so setProgress calls from the progress updater, which arrive
        // with fromUser false, never cause a seek.
        if (fromUser && audio.audioService != null) {
            // The service seeks only when it is playing this activity's playlist; the time label
            // follows the thumb either way.
            if (audio.isPlayingOurPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio140669.formatTime(progress));
        }
    }

    /**
     * Touch start and stop need no handling because seeking happens on each progress change.
     */
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    public final void onStopTrackingTouch(SeekBar seekBar) { }
}
