/*
 * Copies the playback position into the Audio140766 seek bar and time text, then posts seekUpdater
 * again after 1000 ms while the service is playing.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdater24 implements Runnable {
    final Audio140766 audio;

    ProgressUpdater24(Audio140766 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is still passed to the bar, but the text shows 0:00 instead of
                // a formatted -1.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(TimeFormat.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                // When the service is not playing, nothing is reposted, so updates stop until
                // seekUpdater is posted again.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            } else {
                // Without a seek bar, the whole playback UI is refreshed instead.
                audio.updatePlaybackUi();
            }
        }
    }
}
