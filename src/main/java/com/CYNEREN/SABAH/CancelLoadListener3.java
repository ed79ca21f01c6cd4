/*
 * Handles cancellation of the loading dialog. If a metadata task is pending, it interrupts the
 * task, clears metadataTask and gettingTrackInfo, and removes dialog 3. With no task, nothing
 * changes.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancel listener for loading dialog.
 * Cancels metadataTask and refreshes UI.
 */
final class CancelLoadListener3 implements DialogInterface.OnCancelListener {
    final Audio140668 audio;
    CancelLoadListener3(Audio140668 activity) {
        audio = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (audio.metadataTask != null) {
            audio.metadataTask.cancel(true);
            audio.metadataTask = null;
            audio.gettingTrackInfo = null;
            audio.removeDialog(3);
        }
    }
}
