package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * On cancel listener that clears the track info flag.
 */
final class DialogCancelListener7 implements DialogInterface.OnCancelListener {
    final Audio140668 audio;

    DialogCancelListener7(Audio140668 audio1) {
        audio = audio1;
    }

    /**
     * Called when dialog is canceled.
     * @param dialog  the cancelled dialog
     */
    public final void onCancel(DialogInterface dialog) {
        // A cancel does not reach the click listener, so both listeners must clear this flag.
        audio.showingTrackInfo = false;
    }
}
