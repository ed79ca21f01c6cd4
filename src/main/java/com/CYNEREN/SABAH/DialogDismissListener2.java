/*
 * Clears showingTrackInfo when the attached dialog is cancelled, so the flag also resets on a back
 * press, not only on a button click.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogDismissListener2
        implements DialogInterface.OnCancelListener {
    final Audio140670 audio;

    DialogDismissListener2(Audio140670 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        audio.showingTrackInfo = false;
    }
}
