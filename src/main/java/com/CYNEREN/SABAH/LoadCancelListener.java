/*
 * When the dialog it listens to is cancelled, interrupts a running load task, clears it and the
 * pending item, and removes dialog 3. With no task set, it does nothing.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class LoadCancelListener implements
        DialogInterface.OnCancelListener {
    LoadCancelListener(Audio140752 a) {
        audio = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.loadTask != null) {
            audio.loadTask.cancel(true);
            audio.pendingItem = null;
            audio.loadTask = null;
            audio.removeDialog(3);
        }
    }

    private final Audio140752 audio;
}
