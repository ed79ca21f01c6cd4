/*
 * When the loading dialog is cancelled, stops any running track-info task with interruption
 * allowed. It then clears the pending item and the task, and removes dialog 3. With no task set,
 * nothing happens.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListener8 implements DialogInterface.OnCancelListener {

    final Audio140756 activity;

    CancelTaskListener8(Audio140756 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.gettingTrackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
