/*
 * Any button click on the dialog clears showingTrackInfo on Audio140773, whatever button index n
 * is passed.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogButtonListener implements DialogInterface.OnClickListener {
    final Audio140773 audio;

    DialogButtonListener(final Audio140773 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        this.audio.showingTrackInfo = false;
    }
}
