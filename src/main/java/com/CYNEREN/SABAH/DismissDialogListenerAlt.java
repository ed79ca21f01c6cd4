/*
 * Clears showingTrackInfo when any button of the dialog is clicked; the which argument is not
 * consulted.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DismissDialogListenerAlt implements DialogInterface.OnClickListener {
    final Audio140751 activity;

    DismissDialogListenerAlt(Audio140751 audio140751) {
        this.activity = audio140751;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
