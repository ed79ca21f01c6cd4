/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, matching
 * what the button listener does on a click.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogDismissCancelListener implements
        DialogInterface.OnCancelListener {
    DialogDismissCancelListener(Audio140752 a) {
        audio = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

    private final Audio140752 audio;
}
