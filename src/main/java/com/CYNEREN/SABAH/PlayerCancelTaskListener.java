/*
 * Cancelling the dialog while a track info task exists cancels that task with interruption. It
 * then clears the task and the pending item on Audio140774 and removes dialog 3.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class PlayerCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio140774 audio;

    PlayerCancelTaskListener(final Audio140774 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio140774.clearTrackInfoTask(this.audio);
            Audio140774.clearPendingTrackItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
