/*
 * Handles seek bar drags only when they come from the user and an audio service exists. It seeks
 * just when isPlayingPlaylist holds and always shows the dragged time. Touch start and stop do
 * nothing.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarListenerAlt2 implements SeekBar.OnSeekBarChangeListener {
	final Audio140659 player;

	SeekBarListenerAlt2(Audio140659 p) { this.player = p; }

	@Override public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && (player.audioService != null)) {
			if (player.isPlayingPlaylist()) player.audioService.seekTo(progress);
			player.setTimeCurrent(TimeFormat.format(progress));
		}
	}

	@Override public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override public final void onStopTrackingTouch(SeekBar seekBar) { }
}
