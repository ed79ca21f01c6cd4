/*
 * Cancelling Audio140778's info dialog clears the flag that it is showing, matching the reset made
 * by its OK listener.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class Audio140778InfoCancelListener implements DialogInterface.OnCancelListener {
    Audio140778InfoCancelListener(Audio140778 owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }

    private final Audio140778 owner;
}
