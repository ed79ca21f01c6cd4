/*
 * Sets the Audio140765 screen's showingTrackInfo flag back to false when the dialog this listener
 * is attached to is cancelled.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogCancelListener9 implements DialogInterface.OnCancelListener {
    final Audio140765 audio;

    DialogCancelListener9(Audio140765 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
