package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running fetch and forgets its item.
 */
final class Audio140663ProgressCancelListener implements DialogInterface.OnCancelListener {
    Audio140663ProgressCancelListener(Audio140663 owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no fetch has been started.
        if (owner.infoTask != null) {
            owner.infoTask.cancel(true);
            Audio140663.clearInfoTask(owner);
            Audio140663.clearPendingItem(owner);
            owner.removeDialog(3);
        }
    }

    private final Audio140663 owner;
}
