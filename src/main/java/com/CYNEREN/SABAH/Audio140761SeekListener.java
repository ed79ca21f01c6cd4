/*
 * Turns user drags on the seek bar into service seeks and time-label updates; progress changes not
 * made by the user are ignored.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class Audio140761SeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio140761 audio;

    Audio140761SeekListener(Audio140761 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The seek is sent only while the playlist is playing, but the label follows the drag
            // in either case.
            if (audio.isPlaylistPlaying()) {
                audio.audioService.seekTo(progress);
            }
            String progressString = TimeFormat.format(progress);
            audio.setTimeCurrent(progressString);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
