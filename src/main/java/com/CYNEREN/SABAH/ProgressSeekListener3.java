package com.CYNEREN.SABAH;

import android.widget.SeekBar;

/**
 * Seeks Audio140670's playback when the user drags the seek bar. Progress changes set from code
 * return at once, and touch start and stop do nothing.
 */
final class ProgressSeekListener3
        implements SeekBar.OnSeekBarChangeListener {
    final Audio140670 audio;

    ProgressSeekListener3(Audio140670 audio) {
        this.audio = audio;
    }

    // Event handler for seek clicks on progress bar
    @Override
    public final void onProgressChanged(SeekBar seekbar, int i,
            boolean userAction) {
        // The periodic setProgress updates report userAction false, so they cannot trigger a seek.
        if (!userAction) {
            return;
        }
        if (audio.audioService != null) {
            // The time text updates whenever a service exists, but seekTo runs only when this
            // playlist is the one playing.
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(i);
            }
            audio.setCurrentTime(Audio140670.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
        // ignore
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
        // ignore
    }
}
