/*
 * Seek bar listener for an Audio140764; changes made in code are ignored.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarChangeListener2 implements
		android.widget.SeekBar.OnSeekBarChangeListener {
	final Audio140764 audio;

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
	}

	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		if ((fromUser) && (audio.audioService != null)) {
			// The service seeks only while this screen's list plays; the time text below still
			// tracks the drag either way.
			if (audio.isPlayingThisPlaylist()) {
				audio.audioService.seekTo(progress);
			}

			audio.setCurrentTimeText(Audio140764.formatTime(progress));
		}
	}

	SeekBarChangeListener2(Audio140764 audio) {
		this.audio = audio;
	}
}
