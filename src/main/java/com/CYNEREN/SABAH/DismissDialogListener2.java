package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/** Resets the "showing dialog" flag after the track-info dialog is dismissed. */
final class DismissDialogListener2 implements DialogInterface.OnClickListener {

    final Audio140756 activity;

    DismissDialogListener2(Audio140756 activity) {
        this.activity = activity;
    }

    /**
     * Any dialog button clears the flag; which is never checked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
