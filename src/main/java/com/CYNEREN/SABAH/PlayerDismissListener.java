/*
 * Cancelling the dialog clears showingTrackInfo on Audio140774, just as a button click does in
 * PlayerButtonListener.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class PlayerDismissListener implements DialogInterface.OnCancelListener {
    final Audio140774 audio;

    PlayerDismissListener(final Audio140774 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
