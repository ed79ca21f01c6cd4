/*
 * Copies the player position into the seek bar and time label, then reposts the activity's
 * progressUpdater after 1000 ms while the player is playing.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdateRunnable11 implements Runnable {
    ProgressUpdateRunnable11(Audio140752 a) {
        audio = a;
    }

    public void run() {
        if (audio.audioService != null)
            if (audio.seekBar != null) {
                int progress;
                progress = audio.audioService.getPosition();
                // For a position of -1 the label reads 0:00 rather than a formatted time.
                if (progress != -1) {
                    audio.seekBar.setProgress(progress);
                    audio.setTimeCurrent(TimeFormat.format(progress));
                } else {
                    audio.seekBar.setProgress(progress);
                    audio.setTimeCurrent("0:00");
                }
                // Once playback is no longer playing, nothing is reposted, so the updates stop
                // until something posts the runnable again.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            } else {
                audio.updateSeekBar();
            }
    }

    private final Audio140752 audio;
}
