/*
 * Moves the seek bar and time label to the service's current position, and repeats once a second
 * while the service is playing.
 */
package com.CYNEREN.SABAH;

/**
 * Runnable for updating progress bar from the playback service.
 * Reschedules itself while playing.
 */
final class ProgressUpdateRunnable8 implements Runnable {
    final Audio140669 audio;

    ProgressUpdateRunnable8(Audio140669 activity) {
        audio = activity;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int pos = audio.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted time.
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTime(Audio140669.formatTime(pos));
                } else {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTime("0:00");
                }
                // Reschedules itself only while playing, so a pause or stop ends the chain;
                // another post is needed to resume updates.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                // With no seek bar, it syncs playback state instead and does not reschedule.
                Audio140669.syncPlaybackState();
            }
        }
    }
}
