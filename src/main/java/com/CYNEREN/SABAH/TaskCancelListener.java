/*
 * Cancelling its dialog stops infoLoadTask, clears the task and pending item, and closes dialog 3.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio140647 audio;

    TaskCancelListener(Audio140647 paramAudio140647) {
        this.audio = paramAudio140647;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        // With no task running, a cancel changes nothing and dialog 3 is not removed here.
        if (this.audio.infoLoadTask != null) {
            this.audio.infoLoadTask.cancel(true);
            Audio140647.clearInfoTask(this.audio);
            Audio140647.clearPendingItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
