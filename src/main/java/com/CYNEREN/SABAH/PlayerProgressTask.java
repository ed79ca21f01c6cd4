/*
 * Sets the seek bar and time label from the audio service position. While playing, it reposts
 * progressUpdater after 1000 ms so the display ticks once a second. It does nothing without a
 * service or a seek bar.
 */
package com.CYNEREN.SABAH;

final class PlayerProgressTask implements Runnable {
    final Audio140762 audio;

    PlayerProgressTask(Audio140762 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) {
            return;
        }

        if (audio.seekBar != null) {
            int currentPosition = audio.audioService.getPosition();

            // A position of -1 shows 0:00 instead of a formatted time.
            if (currentPosition == -1) {
                audio.seekBar.setProgress(currentPosition);
                audio.setCurrentTimeText("0:00");
            } else {
                audio.seekBar.setProgress(currentPosition);
                audio.setCurrentTimeText(TimeFormat.format(currentPosition));
            }

            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
        }
    }
}
