/*
 * Clears showingTrackInfo when its dialog is cancelled, undoing the flag the callbacks set before
 * showDialog(2).
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogCancelListener22 implements DialogInterface.OnCancelListener {

    DialogCancelListener22(Audio140660 owner) {
        audio = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

    private final Audio140660 audio;
}
