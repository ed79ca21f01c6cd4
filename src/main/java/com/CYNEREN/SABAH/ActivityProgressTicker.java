/*
 * Copies the audio service's playback position into the seek bar and current-time text of an
 * Audio140757. While the service reports playing, it queues the next run one second later, so the
 * updates stop once playback stops.
 */
package com.CYNEREN.SABAH;

final class ActivityProgressTicker implements Runnable {

    final Audio140757 activity;

    ActivityProgressTicker(Audio140757 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null) return;
        if (activity.seekBar != null) {
            int pos = activity.audioService.getPosition();
            if (pos != -1) {
                activity.seekBar.setProgress(pos);
                // For example, a position of 5000 goes through TimeFormat.format. A position of -1
                // is still given to the seek bar, but the label shows "0:00".
                activity.setCurrentTime(TimeFormat.format(pos));
            } else {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                // This posts activity.progressUpdater rather than this, so the loop continues only
                // while that field holds a ticker.
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}
