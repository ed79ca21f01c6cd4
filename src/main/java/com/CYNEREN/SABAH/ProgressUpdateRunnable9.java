/*
 * Copies the service's playback position into Audio140670's seek bar and current-time text. While
 * the service is playing, it posts audio.progressRunnable one second later, so the updates stop
 * once playback stops.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdateRunnable9
        implements Runnable {
    final Audio140670 audio;

    ProgressUpdateRunnable9(Audio140670 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                // A position of -1 still goes to the bar, but the time text shows 0:00 instead of
                // formatting -1.
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(Audio140670
                            .formatTime(i));
                } else {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                // post handler to update seek bar again in a bit
                if (audio.audioService.isPlaying()) {
                    // isPlaying is checked on every run, so a paused or stopped service ends the
                    // delayed posting chain.
                    audio.seekBar.postDelayed(audio.progressRunnable,
                            1000L);
                }
            }
            // Without a seek bar it does not repost.
        }
    }
}
