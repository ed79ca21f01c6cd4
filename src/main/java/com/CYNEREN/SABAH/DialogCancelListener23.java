/*
 * Sets the Audio140766 screen's showingTrackInfo flag back to false when the dialog this listener
 * is attached to is cancelled.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogCancelListener23 implements DialogInterface.OnCancelListener {
    final Audio140766 audio;

    DialogCancelListener23(Audio140766 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
