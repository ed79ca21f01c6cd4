/*
 * Copies the audio service's position into the seek bar and current-time text, and reposts
 * progressUpdater after 1000 ms while the service is playing. It does nothing without an audio
 * service.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdateRunnable5 implements Runnable {
	final Audio140658 player;

	ProgressUpdateRunnable5(Audio140658 p) { this.player = p; }

	@Override
	public final void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				int ca = player.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the time text shows 0:00.
				if (ca != -1) {
					player.seekBar.setProgress(ca);
					player.setTimeCurrent(Audio140658.formatTime(ca));
				} else {
					player.seekBar.setProgress(ca);
					player.setTimeCurrent("0:00");
				}
				if (player.audioService.isPlaying()) {
					player.seekBar.postDelayed(player.progressUpdater, 1000);
				}
			} else { Audio140658.isPlaybackLogEnabled(); }
		}
	}
}
