package com.CYNEREN.SABAH;

/**
 * Moves the seek bar and the current-time label to the service's position, and posts itself again
 * a second later while the service plays.
 */
final class Audio140666ProgressUpdateRunnable implements Runnable {
	Audio140666ProgressUpdateRunnable(Audio140666 owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.audioService != null && owner.seekBar != null) {
			int position = owner.audioService.getPosition();
			owner.seekBar.setProgress(position);
			owner.setCurrentTime(position != -1 ? TimeFormat.format(position) : "0:00");
			if (owner.audioService.isPlaying()) {
				owner.seekBar.postDelayed(owner.progressUpdater, 1000);
			}
		}
	}

	private final Audio140666 owner;
}
