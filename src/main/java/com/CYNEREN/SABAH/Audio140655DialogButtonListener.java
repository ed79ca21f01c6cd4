/*
 * Clears Audio140655's showingTrackInfo flag when a button of the dialog it is attached to is
 * clicked, whichever button that is.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class Audio140655DialogButtonListener implements DialogInterface.OnClickListener {
    final Audio140655 audio;

    Audio140655DialogButtonListener(Audio140655 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.audio.showingTrackInfo = false;
    }
}
