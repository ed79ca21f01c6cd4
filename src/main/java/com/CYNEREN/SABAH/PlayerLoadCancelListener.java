/*
 * On cancel while a track-info task is pending, this calls cancel(true) on the task, clears the
 * pending task and item, and removes dialog 3. With nothing pending it does nothing.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class PlayerLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio140762 audio;

    PlayerLoadCancelListener(Audio140762 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.pendingInfoTask != null) {
            audio.pendingInfoTask.cancel(true);
            audio.pendingTrackItem = null;
            audio.pendingInfoTask = null;
            audio.removeDialog(3);
        }
    }
}
