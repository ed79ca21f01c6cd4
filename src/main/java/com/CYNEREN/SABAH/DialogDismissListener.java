/*
 * Cancelling the dialog clears showingTrackInfo on Audio140773, just as a button click does in
 * DialogButtonListener.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
    final Audio140773 audio;

    DialogDismissListener(final Audio140773 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
