/*
 * Clears showingTrackInfo when the attached dialog is cancelled, so the screen no longer marks
 * track info as shown.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class PlayerCancelListener implements DialogInterface.OnCancelListener {
    final Audio140762 audio;

    PlayerCancelListener(Audio140762 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
