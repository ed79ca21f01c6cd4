/*
 * Runs when the loading dialog is cancelled and stops the pending track-info lookup. It does
 * nothing when no info task is running.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
final Audio140656 owner;
CancelLoadListener(Audio140656 owner) {this.owner = owner;}
public final void onCancel(DialogInterface dialog) {
        if (owner.infoTask!=null) {
                // After cancelling, the task, the pending item and dialog 3 are all cleared, so a
                // later request starts fresh.
                owner.infoTask.cancel(true);
                owner.infoTask = null;
                owner.pendingItem = null;
                owner.removeDialog(3);
            }
    }
}
