package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running fetch and forgets its item.
 */
final class Audio140778ProgressCancelListener implements DialogInterface.OnCancelListener {
    Audio140778ProgressCancelListener(Audio140778 owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no fetch has been started.
        if (owner.infoTask != null) {
            owner.infoTask.cancel(true);
            owner.infoTask = null;
            owner.pendingItem = null;
            owner.removeDialog(3);
        }
    }

    private final Audio140778 owner;
}
