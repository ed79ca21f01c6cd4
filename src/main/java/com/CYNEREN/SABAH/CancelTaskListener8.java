package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListener8 implements DialogInterface.OnCancelListener {

    final Audio140756 activity;

    CancelTaskListener8(Audio140756 activity) {
        this.activity = activity;
    }

    /**
     * cancel(true) may interrupt the worker thread. When no task exists, cancelling does nothing.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio140756.clearPendingTrackInfo(activity);
            Audio140756.resetTrackInfoView(activity);
            activity.removeDialog(3);
        }
    }
}
