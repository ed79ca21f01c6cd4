/*
 * When the track-info dialog is cancelled, interrupts the running lookup, forgets the pending item
 * and removes dialog 3.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio140655 audio;

    TrackInfoCancelListener(Audio140655 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // With no lookup running, cancelling leaves the pending item and dialog 3 untouched.
        if (this.audio.currentTask != null) {
            this.audio.currentTask.cancel(true);
            this.audio.currentTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}
