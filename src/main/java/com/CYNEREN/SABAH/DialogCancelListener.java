/*
 * When its dialog is cancelled, clears Audio140647.showingTrackInfo, which is set just before
 * showDialog(2).
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio140647 audio;

    DialogCancelListener(Audio140647 paramAudio140647) {
        this.audio = paramAudio140647;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
