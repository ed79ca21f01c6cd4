package com.CYNEREN.SABAH;

/**
 * Mirrors the service's position onto the seek bar and the current-time label once a second while
 * playing.
 */
final class Audio140771SeekUpdateRunnable implements Runnable {
	Audio140771SeekUpdateRunnable(Audio140771 owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.audioService != null && owner.seekBar != null) {
			int position = owner.audioService.getPosition();
			if (position != -1) {
				owner.seekBar.setProgress(position);
				owner.setCurrentTime(TimeFormat.format(position));
			} else {
				owner.seekBar.setProgress(0);
				owner.setCurrentTime("0:00");
			}
			if (owner.audioService.isPlaying()) {
				owner.seekBar.postDelayed(owner.seekUpdateRunnable, 1000L);
			}
		}
	}

	private final Audio140771 owner;
}
