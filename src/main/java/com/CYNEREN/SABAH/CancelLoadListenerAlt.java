/*
 * Handles cancellation of the loading dialog. Only when infoTask exists does it cancel it with
 * interruption, refresh the track-info view, clear track-info state and remove dialog 3.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelLoadListenerAlt implements DialogInterface.OnCancelListener {
    final Audio140669 audio;

    CancelLoadListenerAlt(Audio140669 activity) { audio = activity; }

    public final void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.refreshTrackInfoView();
            audio.clearTrackInfoState();
            audio.removeDialog(3);
        }
    }
}
