/*
 * Sets the seek bar and current-time text from the service position on each run. While playing, it
 * reposts seekUpdater after 1000 ms; without a service or seek bar it does nothing.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdater3 implements Runnable {

    ProgressUpdater3(Audio140660 owner) {
        audio = owner;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int pos = audio.audioService.getPosition();

                // A position of -1 is still passed to the seek bar, but the label shows "0:00".
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTimeText(TimeFormat.format(pos));
                } else {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTimeText("0:00");
                }

                // Once playback stops the chain ends, so seekUpdater has to be posted again to
                // resume updates.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000);
                }
            }
        }
    }

    private final Audio140660 audio;
}
