/*
 * Copies the player position to the seek bar and time label, then reposts itself after 1000 ms
 * while playing; a null service or seek bar ends the cycle.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdateRunnable22 implements Runnable {
	final Audio140665 audio;

	ProgressUpdateRunnable22(Audio140665 audio140665) {
		audio = audio140665;
	}

	@Override
	public final void run() {
		if (audio.audioService != null)
			if (audio.seekBar != null) {
				int i = audio.audioService.getPosition();
				String s;
				// A position of -1 still goes to setProgress, and the label then reads 0:00.
				if (i != -1) {
					audio.seekBar.setProgress(i);
					s = Audio140665.formatTime(i);
				} else {
					audio.seekBar.setProgress(i);
					s = "0:00";
				}
				audio.setTimeCurrent(s);
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000L);
					return;
				}
			} else {
				// Without a seek bar it does not repost.
				return;
			}
	}
}
