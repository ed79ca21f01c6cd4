/*
 * Turns user drags on the seek bar into seeks on the audio service and into time-label updates.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class Audio140773SeekListener implements
		android.widget.SeekBar.OnSeekBarChangeListener {
	final Audio140773 audio;

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
	}

	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		if ((fromUser) && (audio.audioService != null)) {
			// Only a playing copy of this playlist is seeked; the label still follows the drag
			// otherwise.
			if (audio.isPlayingThisPlaylist()) {
				audio.audioService.seekTo(progress);
			}

			audio.setCurrentTime(Audio140773.formatTime(progress));
		}
	}

	Audio140773SeekListener(Audio140773 audio) {
		this.audio = audio;
	}
}
