package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Listener that handles track info dialog dismissal by user.
 * Marks dialog as hidden when a button is clicked.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    final Audio140671 activity;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     */
    DismissDialogListener(Audio140671 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when a track info dialog button is clicked.
     * Sets showing flag to false.
     * 
     * @param dialog The dialog interface
     * @param which The button clicked
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The value of which is ignored, so every button counts as closing the track info dialog.
        this.activity.showingTrackInfo = false;
    }
}
