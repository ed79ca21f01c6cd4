/*
 * Sets the seek bar and current-time label from the service position. While playing, it reposts
 * mSeekUpdater after one second so the update repeats. Without a seek bar it calls refreshPlayerUi
 * instead.
 */
package com.CYNEREN.SABAH;

final class PlayerAltProgressTask implements Runnable {
    final Audio140763 audio;

    PlayerAltProgressTask(Audio140763 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.mAudioService == null) {
            return;
        }

        if (audio.mSeekBar != null) {
            int currentPosition = audio.mAudioService.getPosition();

            // A position of -1 shows 0:00 rather than a formatted time.
            if (currentPosition == -1) {
                audio.mSeekBar.setProgress(currentPosition);
                audio.setCurrentTimeText("0:00");
            } else {
                audio.mSeekBar.setProgress(currentPosition);
                audio.setCurrentTimeText(Audio140763.formatTime(currentPosition));
            }

            // Once playback stops nothing is reposted, so the ticking ends until mSeekUpdater is
            // posted again.
            if (audio.mAudioService.isPlaying()) {
                audio.mSeekBar.postDelayed(audio.mSeekUpdater, 1000L);
            }
        } else {
            Audio140763 owner = audio;
            audio.refreshPlayerUi();
        }
    }
}
