/*
 * Copies the service's playback position to the seek bar and time text, then posts
 * audio.seekUpdater again 1000 ms later while playback continues.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdateRunnable14 implements Runnable {
	final Audio140764 audio;

	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int pos = audio.audioService.getPosition();
				// A position of -1 is still passed to the seek bar, but the text shows 0:00.
				if (pos != -1) {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTimeText(Audio140764.formatTime(pos));
				} else {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTimeText("0:00");
				}

				// Once the service stops playing, no further update is posted.
				if (audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.seekUpdater,
							1000L);
			} else {
				Audio140764.noOpOnProgressUpdate();
			}
		}
	}

	ProgressUpdateRunnable14(Audio140764 audio) {
		this.audio = audio;
	}
}// end class ProgressUpdateRunnable14{}
