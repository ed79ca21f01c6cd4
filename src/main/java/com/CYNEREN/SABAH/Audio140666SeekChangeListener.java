package com.CYNEREN.SABAH;

import android.widget.SeekBar;

/**
 * A drag on the seek bar seeks the service when it plays this screen's list; the time label
 * follows the drag.
 */
final class Audio140666SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
	Audio140666SeekChangeListener(Audio140666 owner) {
		this.owner = owner;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act, so the updater's own setProgress calls do not seek.
		if (fromUser && owner.audioService != null) {
			if (owner.isPlayingThisPlaylist()) {
				owner.audioService.seekTo(progress);
			}
			owner.setCurrentTime(TimeFormat.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	private final Audio140666 owner;
}
