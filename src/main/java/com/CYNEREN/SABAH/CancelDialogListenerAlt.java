/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, for example with the
 * back key.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelDialogListenerAlt implements DialogInterface.OnCancelListener {
    final Audio140751 activity;

    CancelDialogListenerAlt(Audio140751 audio140751) {
        this.activity = audio140751;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
