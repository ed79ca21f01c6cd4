package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Listener that handles cancellation of track info loading.
 * Cancels the background task.
 */
final class CancelLoadListener4 implements DialogInterface.OnCancelListener {
    final Audio140671 activity;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     */
    CancelLoadListener4(Audio140671 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when user cancels track info loading.
     * Stops the background task and removes the wait dialog.
     * 
     * @param dialog The dialog interface
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancel background task if it exists
        if(this.activity.trackInfoTask != null) {
            // cancel(true) may interrupt the worker thread. Cleanup and removal of dialog 3 happen
            // only when a task exists, so with no task nothing changes.
            this.activity.trackInfoTask.cancel(true);
            
            this.activity.pendingTrack = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
