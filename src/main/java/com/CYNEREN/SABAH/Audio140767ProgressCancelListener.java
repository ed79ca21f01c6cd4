package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running fetch and forgets its item.
 */
final class Audio140767ProgressCancelListener implements DialogInterface.OnCancelListener {
    Audio140767ProgressCancelListener(Audio140767 owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        if (owner.metadataTask != null) {
            owner.metadataTask.cancel(true);
            owner.metadataTask = null;
        }
        owner.trackInfoItem = null;
        owner.removeDialog(3);
    }

    private final Audio140767 owner;
}
