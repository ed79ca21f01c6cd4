package com.CYNEREN.SABAH;

/**
 * Mirrors the service's position onto the seek bar and the current-time label once a second while
 * playing.
 */
final class Audio140778ProgressRunnable implements Runnable {
    Audio140778ProgressRunnable(Audio140778 owner) {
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
                owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
            }
        }
    }

    private final Audio140778 owner;
}
