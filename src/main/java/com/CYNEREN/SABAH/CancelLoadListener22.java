/*
 * On cancel, stops currentTask with interruption allowed, clears pendingItem and removes dialog 3;
 * when no task is running, the cancel changes nothing.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelLoadListener22 implements DialogInterface.OnCancelListener {
    CancelLoadListener22(Audio140660 owner) {
        audio = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        if (audio.currentTask != null) {
            audio.currentTask.cancel(true);
            audio.currentTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }

    private final Audio140660 audio;
}
