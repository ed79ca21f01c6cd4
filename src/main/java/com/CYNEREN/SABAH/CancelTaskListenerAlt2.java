/*
 * When the loading dialog is cancelled, stops any running track-info task on Audio140757 with
 * interruption allowed. It then clears trackInfoItem and the task, and removes dialog 3; nothing
 * happens without a task.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListenerAlt2 implements DialogInterface.OnCancelListener {

    final Audio140757 activity;

    CancelTaskListenerAlt2(Audio140757 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
