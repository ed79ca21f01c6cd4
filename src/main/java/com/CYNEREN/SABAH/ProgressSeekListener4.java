/*
 * Turns user drags on the seek bar into seeks on the player service, but only when it is playing
 * this activity's playlist. Every touch change updates the shown time while a service is set.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener {
    ProgressSeekListener4(Audio140752 a) {
        audio = a;
    }

    public void onProgressChanged(SeekBar s, int progress, boolean fromTouch) {
        // Programmatic setProgress calls, such as the updater's, arrive with fromTouch false and
        // are ignored, so they never seek.
        if (fromTouch && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(TimeFormat.format(progress));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private final Audio140752 audio;
}
