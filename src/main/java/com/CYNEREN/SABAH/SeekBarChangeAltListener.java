/*
 * Seek bar listener for an Audio140765; only user moves act.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarChangeAltListener implements
		android.widget.SeekBar.OnSeekBarChangeListener {
	final Audio140765 audio;

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
	}

	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		if ((fromUser) && (audio.audioService != null)) {
			// Only a playing list belonging to this screen is seeked, but the time text below
			// follows the drag in every case.
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}

			audio.setCurrentTime(TimeFormat.format(progress));
		}
	}

	SeekBarChangeAltListener(Audio140765 audio) {
		this.audio = audio;
	}
}
