/*
 * Seeks the audio service and refreshes the time text while the user drags the seek bar.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio140656 audio;

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    SeekBarListener4(Audio140656 audio) {
        this.audio = audio;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code pass fromUser false and are ignored, so they never feed back into
        // the service.
        if (fromUser && this.audio.audioService != null) {
            // The seek only happens while the service plays this screen's playlist; the time text
            // follows the drag regardless.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTimeText(TimeFormat.format(progress));
        }
    }
}
