package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * The info dialog's OK button clears the flag that the info dialog is showing.
 */
final class Audio140767OkClickListener implements DialogInterface.OnClickListener {
    Audio140767OkClickListener(Audio140767 owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }

    private final Audio140767 owner;
}
