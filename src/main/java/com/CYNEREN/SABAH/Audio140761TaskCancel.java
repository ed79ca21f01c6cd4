/*
 * On dialog cancel, stops the recorded metadata task with cancel(true), clears pendingItem and the
 * task reference and removes dialog 3.
 */
package com.CYNEREN.SABAH;

final class Audio140761TaskCancel implements android.content.DialogInterface.OnCancelListener {
    final Audio140761 audio;

    Audio140761TaskCancel(Audio140761 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        // With no task recorded, the cancel changes nothing.
        if (audio.metadataTask != null) {
            audio.metadataTask.cancel(true);
            audio.pendingItem = null;
            audio.metadataTask = null;
            audio.removeDialog(3);
        }
    }
}
