package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * On click listener that clears the track info flag.
 */
final class DialogClickListener7 implements DialogInterface.OnClickListener {
    final Audio140668 audio;

    DialogClickListener7(Audio140668 audio1) {
        audio = audio1;
    }

    /**
     * Called when a dialog button is clicked.
     * @param dialog  the dialog
     * @param which   which button was clicked
     */
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag. The which argument is ignored, so every button counts the
        // same.
        audio.showingTrackInfo = false;
    }
}
