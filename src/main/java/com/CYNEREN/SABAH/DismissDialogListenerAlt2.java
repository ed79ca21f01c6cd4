package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/** Resets the "showing dialog" flag after the track-info dialog is dismissed. */
final class DismissDialogListenerAlt2 implements DialogInterface.OnClickListener {

    final Audio140757 activity;

    DismissDialogListenerAlt2(Audio140757 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
