/*
 * Copies the service's playback position into the seek bar and the current-time label. While the
 * service is playing, it reposts audio.progressRunnable one second later; otherwise the updates
 * stop after this run.
 */
package com.CYNEREN.SABAH;

final class Audio140761ProgressRunnable implements Runnable {
    final Audio140761 audio;

    Audio140761ProgressRunnable(Audio140761 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is still given to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    String progressString = TimeFormat.format(position);
                    audio.setTimeCurrent(progressString);
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            }
        }
    }
}
