package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/** Resets the "showing dialog" flag after the track-info dialog cancels. */
final class CancelDownloadListener implements DialogInterface.OnCancelListener {

    final Audio140756 activity;

    CancelDownloadListener(Audio140756 activity) {
        this.activity = activity;
    }

    /**
     * Clears showingTrackInfo when the dialog is cancelled, for example by the back key.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
