/*
 * Only user drags act, and only with a service bound. The service seeks only when
 * isPlayingThisPlaylist holds, but the time label follows the drag in both cases. Touch start and
 * stop do nothing.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class ProgressSeekListener22 implements SeekBar.OnSeekBarChangeListener {
	final Audio140665 audio;

	ProgressSeekListener22(Audio140665 audio140665) {
		audio = audio140665;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingThisPlaylist())
				audio.audioService.seekTo(progress);
			String s = Audio140665.formatTime(progress);
			audio.setTimeCurrent(s);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
