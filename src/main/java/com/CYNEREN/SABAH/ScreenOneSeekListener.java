/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the time text.
 * Programmatic setProgress calls, such as the progress updater's, are ignored because byUser is
 * false.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class ScreenOneSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio140775 activity;

	ScreenOneSeekListener(Audio140775 audio) {
		activity = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
		if (byUser && activity.audioService != null) {
			// The time text follows the thumb even when this screen's playlist is not the one
			// playing, but the seek is sent only when it is.
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(Audio140775.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
