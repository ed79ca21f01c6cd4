/*
 * When the dialog is cancelled, this cancels Audio140766's running infoTask, clears the pending
 * item and the task reference, and removes dialog 3.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class LoadCancelListener22 implements DialogInterface.OnCancelListener {
    final Audio140766 audio;

    LoadCancelListener22(Audio140766 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task set, a cancel changes nothing, and dialog 3 is not removed here.
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.pendingItem = null;
            audio.infoTask = null;
            audio.removeDialog(3);
        }
    }
}
