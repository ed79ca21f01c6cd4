/*
 * Only user drags act, and only while a service is bound. The service seeks only when
 * isPlayingPlaylist holds, but the time label follows the drag either way. Touch start and stop
 * are ignored.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio140664 audio;

	ProgressSeekListener2(Audio140664 audio140664) {
		audio = audio140664;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingPlaylist())
				audio.audioService.seekTo(progress);
			String s = TimeFormat.format(progress);
			audio.setCurrentTime(s);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
