/*
 * Clears Audio140655's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example by the back key, instead of being closed by a button.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class Audio140655DialogDismissListener implements DialogInterface.OnCancelListener {
    final Audio140655 audio;

    Audio140655DialogDismissListener(Audio140655 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
