/*
 * Copies the player position into the secondary activity's seek bar and time text, then reposts
 * the activity's seekBarUpdater every 1000 ms while the player is playing.
 */
package com.CYNEREN.SABAH;

final class SecondaryProgressUpdateRunnable implements Runnable {
    SecondaryProgressUpdateRunnable(Audio140753 a) {
        audio = a;
    }

    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int progress = audio.audioService.getPosition();
                // For a position of -1 the text reads 0:00 rather than a formatted time.
                if (progress != -1) {
                    audio.seekBar.setProgress(progress);
                    audio.setTimeCurrentText(Audio140753.formatPosition(progress));
                } else {
                    audio.seekBar.setProgress(progress);
                    audio.setTimeCurrentText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekBarUpdater, 1000L);
                }
            } else {
                // With no seek bar, the playback UI refresh runs instead and nothing is reposted.
                audio.updatePlaybackUi();
            }
        }
    }

    private final Audio140753 audio;
}
