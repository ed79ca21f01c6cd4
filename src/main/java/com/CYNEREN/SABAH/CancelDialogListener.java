package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Listener that handles track info dialog cancellation.
 * Marks dialog as hidden when cancelled.
 */
final class CancelDialogListener implements DialogInterface.OnCancelListener {
    final Audio140671 activity;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     */
    CancelDialogListener(Audio140671 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when track info dialog is cancelled.
     * Sets showing flag to false.
     * 
     * @param dialog The dialog instance
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling and button clicks both clear this flag, so either way of closing the dialog
        // leaves it false.
        this.activity.showingTrackInfo = false;
    }
}
