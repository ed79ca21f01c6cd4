/*
 * Seeks the audio service and updates the time label while the user drags the playback bar.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio140655 audio;

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    PlaybackSeekListener(Audio140655 audio) {
        this.audio = audio;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code, such as the periodic position refresh, arrives with fromUser false
        // and so never seeks the service.
        if (fromUser && this.audio.audioService != null) {
            // The service seeks only when it is playing this screen's playlist, but the label
            // always shows the dragged position.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(TimeFormat.format(progress));
        }
    }
}
