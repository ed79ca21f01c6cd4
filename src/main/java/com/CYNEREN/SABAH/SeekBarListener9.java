/*
 * Turns user drags on the seek bar into seeks on the player and updates the elapsed-time text for
 * Audio140755.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

//SeekBar listener
final class SeekBarListener9 implements
		SeekBar.OnSeekBarChangeListener {
	final Audio140755 activity;
	SeekBarListener9(Audio140755 target) {
		activity = target;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// setProgress calls from code arrive with fromUser false and are ignored, so timed updates
		// do not turn into seeks.
		if (fromUser && (activity.audioService != null)) {
			// The seek happens only when this playlist is the one playing, but the time label
			// updates in both cases.
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			
			String timeStr = TimeFormat.format(progress);
			
			activity.setCurrentTime(timeStr);
		}

	}

	/**
	 * Starting or stopping a drag needs no action.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
