package com.CYNEREN.SABAH;

/**
 * Runnable that updates the audio playback progress bar and time label.
 * Posts itself again while playback is active.
 */
final class ProgressUpdateRunnable10 implements Runnable {
    final Audio140751 activity;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     */
    ProgressUpdateRunnable10(Audio140751 activity) {
        this.activity = activity;
    }
    
    /**
     * Updates progress bar and time display, then schedules itself to run again.
     */
    @Override
    public final void run() {
        // Check if playback service is available
        if(this.activity.audioService != null) {
            if(this.activity.seekBar != null) {
                int current = this.activity.audioService.getPosition();
                
                // A position of -1 means none is available, and the label shows 0:00 instead of a
                // formatted -1.
                if(current == -1) {
                    // No position available
                    this.activity.seekBar.setProgress(current);
                    this.activity.setPositionText("0:00");
                } else {
                    // Update to current position
                    this.activity.seekBar.setProgress(current);
                    this.activity.setPositionText(Audio140751.formatTime(current));
                }
                
                // Schedule next update if still playing
                if(this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                    return;
                }
            } else {
                // With no seek bar, nothing is updated or rescheduled.
                Audio140751.noOpOnProgressUpdate();
            }
        }
    }
}
