/*
 * Reacts only to user drags while an audio service is bound. It seeks the service only when
 * isPlayingPlaylist is true, yet always updates the shown time. Touch start and stop are ignored,
 * and programmatic progress changes do nothing.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
	final Audio140658 player;

	SeekBarListener5(Audio140658 p) { this.player = p; }

	@Override public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && (player.audioService != null)) {
			if (player.isPlayingPlaylist()) player.audioService.seekTo(progress);
			player.setTimeCurrent(Audio140658.formatTime(progress));
		}
	}

	@Override public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override public final void onStopTrackingTouch(SeekBar seekBar) { }
}
