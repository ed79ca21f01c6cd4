/*
 * Cancelling the dialog while a track info task exists cancels that task with interruption. It
 * then clears the task and the pending item on Audio140773 and removes dialog 3.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio140773 audio;

    CancelTaskListener(final Audio140773 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio140773.clearTrackInfoTask(this.audio);
            Audio140773.clearPendingTrackItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
