package com.CYNEREN.SABAH;

import android.widget.Toast;

/**
 * Runnable that shows an error when the track info cannot be obtained.
 * Removes progress dialog and displays error toast.
 */
final class TrackInfoErrorRunnable7 implements Runnable {
    final Audio140671 activity;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     */
    TrackInfoErrorRunnable7(Audio140671 activity) {
        this.activity = activity;
    }
    
    /**
     * Removes loading dialog and displays error toast.
     */
    @Override
    public final void run() {
        // Remove loading progress dialog
        this.activity.removeDialog(3);
        
        // Show error toast
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
            .show();
    }
}
