/*
 * Updates the seek bar and current-time text of an Audio140756 from the audio service's position.
 * It reposts activity.progressRunnable after one second while the service is playing, so updates
 * end when playback stops. Nothing runs if the service or seek bar is null.
 */
package com.CYNEREN.SABAH;

final class ProgressTicker3 implements Runnable {
    
    final Audio140756 activity;
    
    ProgressTicker3(Audio140756 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the time label reads
                // "0:00" instead of a formatted value.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent(TimeFormat.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            }
        }
    }
}
