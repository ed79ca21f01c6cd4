/*
 * Pushes the player position into the seek bar and time label, and keeps itself scheduled through
 * the seek bar while the service reports playback.
 */
package com.CYNEREN.SABAH;

final class Audio140773ProgressUpdater implements Runnable {
	final Audio140773 audio;

	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int pos = audio.audioService.getPosition();
				// A position of -1 means no position is known, so the label falls back to "0:00".
				if (pos != -1) {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime(Audio140773.formatTime(pos));
				} else {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime("0:00");
				}

				// Schedules audio.progressUpdater again after 1000 ms only while playing.
				if (audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.progressUpdater,
							1000L);
			} else {
				Audio140773.noOpOnProgressUpdate();
			}
		}
	}

	Audio140773ProgressUpdater(Audio140773 audio) {
		this.audio = audio;
	}
}// end class Audio140773ProgressUpdater{}
