/*
 * Copies the service's playback position into the seek bar and time label, then reposts the
 * screen's seekUpdater one second later for as long as playback continues.
 */
package com.CYNEREN.SABAH;

final class SeekUpdateRunnable implements Runnable {
    final Audio140655 audio;

    SeekUpdateRunnable(Audio140655 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.audioService == null) {
            return;
        }
        if (this.audio.seekBar == null) {
            return;
        }
        int position = this.audio.audioService.getPosition();
        // A position of -1 is still set as progress, and the label falls back to 0:00.
        if (position != -1) {
            this.audio.seekBar.setProgress(position);
            this.audio.setCurrentTime(TimeFormat.format(position));
        } else {
            this.audio.seekBar.setProgress(position);
            this.audio.setCurrentTime("0:00");
        }
        // Once playback stops, no further update is posted from here.
        if (this.audio.audioService.isPlaying()) {
            this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
        }
    }
}
