package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running fetch and forgets its item.
 */
final class Audio140662ProgressCancelListener implements DialogInterface.OnCancelListener {
    Audio140662ProgressCancelListener(Audio140662 owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no fetch has been started.
        if (owner.pendingTask != null) {
            owner.pendingTask.cancel(true);
            Audio140662.clearPendingTask(owner);
            Audio140662.clearPendingItem(owner);
            owner.removeDialog(3);
        }
    }

    private final Audio140662 owner;
}
