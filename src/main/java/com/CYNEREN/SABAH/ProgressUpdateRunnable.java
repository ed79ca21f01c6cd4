/*
 * Updates the seek bar and the current-time label from AudioService's position. While playing, it
 * reposts itself through progressUpdater every 1000 ms, and it stops rescheduling once playback
 * stops.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdateRunnable implements Runnable {
    final Audio140774 audio;

    ProgressUpdateRunnable(final Audio140774 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                final int position = this.audio.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(Audio140774.formatTime(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
                }
            } else {
                Audio140774.noOpOnProgressUpdate();
            }
        }
    }
}
