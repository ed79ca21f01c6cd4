package com.CYNEREN.SABAH;

import android.widget.SeekBar;

/**
 * Listener that handles user seeking within the progress bar.
 * Updates audio playback position and time label as user drags progress bar.
 */
final class SeekBarListener8 implements SeekBar.OnSeekBarChangeListener {
    final Audio140751 activity;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     */
    SeekBarListener8(Audio140751 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when seek bar progress changes.
     * Seeks audio and updates time display if change is from user.
     * 
     * @param seekBar The seek bar
     * @param progress The progress value
     * @param fromUser True if progress change is from user drag
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only handle user-initiated progress changes (ignore programmatic updates)
        if(fromUser) {
            // With no service bound, dragging neither seeks nor updates the label.
            if(this.activity.audioService != null) {
                // Seek to new position
                if(this.activity.canSeek()) {
                    this.activity.audioService.seekTo(progress);
                }
                
                // Update time display
                this.activity.setPositionText(Audio140751.formatTime(progress));
            }
        }
    }
    
    /**
     * Called when user begins dragging seek bar.
     * 
     * @param seekBar The seek bar
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    /**
     * Called when user stops dragging seek bar.
     * 
     * @param seekBar The seek bar
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
