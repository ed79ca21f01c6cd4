/*
 * Turns user drags on the seek bar into seeks on AudioService and keeps the time label in step.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio140774 audio;

    SeekBarChangeListener(final Audio140774 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        // Only user changes (b true) act, so progress set from code, as ProgressUpdateRunnable
        // does, is ignored. The label follows the thumb even when this playlist is not playing,
        // but seekTo is sent only when it is.
        if (b && this.audio.audioService != null) {
            if (this.audio.isPlayingThisPlaylist()) {
                this.audio.audioService.seekTo(n);
            }
            this.audio.setCurrentTime(Audio140774.formatTime(n));
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
