package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/** Resets the "showing dialog" flag after the track-info dialog cancels. */
final class CancelDownloadListenerAlt implements DialogInterface.OnCancelListener {

    final Audio140757 activity;

    CancelDownloadListenerAlt(Audio140757 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
