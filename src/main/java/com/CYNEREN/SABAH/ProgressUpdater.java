package com.CYNEREN.SABAH;

/**
 * Updates the seek bar from the audio service's position. While playing,
 * another update is scheduled one second later.
 */
final class ProgressUpdater implements Runnable {
    final Audio140647 audio;

    /**
     * Constructs a new instance.
     * 
     * @param paramAudio140647 The outer instance
     */
    ProgressUpdater(Audio140647 paramAudio140647) {
        audio = paramAudio140647;
    }

    @Override
    public final void run() {
        // With no service there is no position to show, and nothing is rescheduled.
        if (audio.audioService == null) {
            return;
        }

        // Make sure the seek bar is available
        if (audio.seekBar != null) {
            int progress = 0;

            progress = audio.audioService.getPosition();
            // -1 means the service has no position to report
            if (progress != -1) {
                // Update progress
                audio.seekBar.setProgress(progress);
                audio.setCurrentTimeText(Audio140647.formatTime(progress));
            } else {
                // No progress
                audio.seekBar.setProgress(progress);
                audio.setCurrentTimeText("0:00");
            }
            // Check if still playing and, if true, post a delayed attempt to
            // update progress.
            if (audio.audioService.isPlaying()) {
                // Post a call to this runnable again one second from now.
                audio.seekBar.postDelayed(audio.seekUpdater, 1000);
            }
        } else {
            // No seekbar
            Audio140647.isPlaybackLogEnabled();
        }
    }
}
