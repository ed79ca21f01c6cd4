/*
 * When the dialog is cancelled and an info task exists, this cancels the task with interruption
 * allowed, clears the task and the track-info item, and removes dialog 3. With no task it does
 * nothing, not even remove the dialog.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListener7
        implements DialogInterface.OnCancelListener {
    final Audio140670 audio;

    CancelTaskListener7(Audio140670 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancel task and dialog on cancel from user
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio140670.clearInfoTask(audio);
            Audio140670.clearTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }
}
