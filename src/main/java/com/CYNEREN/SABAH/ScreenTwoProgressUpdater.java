/*
 * Copies the audio service's position into the seek bar and time text, and while playing, posts
 * activity.progressUpdater again after 1000 ms.
 */
package com.CYNEREN.SABAH;

final class ScreenTwoProgressUpdater implements Runnable {
	final Audio140776 activity;

	ScreenTwoProgressUpdater(Audio140776 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			// With no service or no seek bar, nothing is drawn and nothing is re-posted, so the
			// loop ends.
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				// A position of -1 is shown as 0:00 while still being passed to setProgress.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio140776.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}

				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
				}
			}
		}
	}
}
