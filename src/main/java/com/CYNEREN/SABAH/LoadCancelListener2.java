/*
 * When the dialog is cancelled, this cancels Audio140765's running trackInfoTask, clears the
 * pending item and the task reference, and removes dialog 3.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio140765 audio;

    LoadCancelListener2(Audio140765 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task set, a cancel changes nothing, and dialog 3 is not removed here.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.pendingTrackItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
}
