/*
 * Handles the user dragging the Audio140766 seek bar: it seeks playback to the dragged position
 * and shows that position as the current time.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

/**
 * Listener for SeekBar changes (user dragging)
 */
final class ProgressSeekListener6 implements SeekBar.OnSeekBarChangeListener {
    final Audio140766 audio;

    ProgressSeekListener6(Audio140766 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as by the periodic updater, arrives with fromUser false and
        // is ignored.
        if (fromUser) {
            if (audio.audioService != null) {
                // The service only seeks when it is playing this screen's playlist, but the time
                // text follows the drag in either case. Without a service, nothing happens.
                if (audio.isPlayingThisPlaylist()) {
                    audio.audioService.seekTo(progress);
                }
                audio.setCurrentTimeText(TimeFormat.format(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
