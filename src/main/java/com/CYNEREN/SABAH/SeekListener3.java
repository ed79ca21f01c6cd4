/*
 * Handles seek-bar changes for Audio140657. A user drag seeks the audio service only while it
 * plays the playlist, and the time text follows the drag either way.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekListener3 implements SeekBar.OnSeekBarChangeListener {
final Audio140657 owner;
SeekListener3(Audio140657 owner) {this.owner = owner;}
public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false, so the updater's own setProgress
        // calls never trigger a seek.
        if (fromUser&&owner.audioService!=null) {
                if (owner.isPlayingPlaylist( )) {
                        owner.audioService.seekTo(progress);
                    }
                // The text follows the thumb even when no seek was made.
                owner.setCurrentTimeText
                        (Audio140657.formatTime(progress)
                        );
            }
    }
public final void onStartTrackingTouch(SeekBar seekBar) {}
public final void onStopTrackingTouch(SeekBar seekBar) {}
}
