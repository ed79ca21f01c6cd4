package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Runnable that controls blinking of the loading indicator.
 * Alternates visibility of the indicator on each run.
 */
final class BlinkRunnable12 implements Runnable {
    final Audio140751 activity;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     */
    BlinkRunnable12(Audio140751 activity) {
        this.activity = activity;
    }
    
    /**
     * Toggles loading indicator visibility to create blinking effect.
     */
    @Override
    public final void run() {
        // Check if view is available
        if(this.activity.loadingIndicator != null) {
            // Toggle visibility based on current state
            if(this.activity.blinkVisible) {
                // Show dot
                this.activity.loadingIndicator.setVisibility(View.VISIBLE);
            } else {
                // Hide dot
                this.activity.loadingIndicator.setVisibility(View.INVISIBLE);
            }
            
            // Flip the visibility state for next update
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
