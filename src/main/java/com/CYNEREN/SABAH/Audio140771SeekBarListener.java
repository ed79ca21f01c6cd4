package com.CYNEREN.SABAH;

import android.widget.SeekBar;

/**
 * Turns the user's drags on the seek bar into seeks of the service.
 */
final class Audio140771SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	Audio140771SeekBarListener(Audio140771 owner) {
		this.owner = owner;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && owner.audioService != null) {
			// Seeks only while this screen's list plays; the label follows the drag either way.
			if (owner.isPlayingPlaylist()) {
				owner.audioService.seekTo(progress);
			}
			owner.setCurrentTime(TimeFormat.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	private final Audio140771 owner;
}
