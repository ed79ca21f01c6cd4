/*
 * Clears showingTrackInfo on the Audio140669 activity whenever a dialog this listener is set on is
 * cancelled.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio140669 audio;

    DialogCancelListenerAlt(Audio140669 audio1) {
        audio = audio1;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
