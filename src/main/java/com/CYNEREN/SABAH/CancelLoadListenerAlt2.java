/*
 * On cancel, if a track info task exists, it is cancelled with interruption allowed, the task and
 * pending item are cleared through the activity's helpers, and dialog 3 is removed; with no task,
 * nothing happens.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelLoadListenerAlt2 implements DialogInterface.OnCancelListener {
    final Audio140751 activity;

    CancelLoadListenerAlt2(Audio140751 audio140751) {
        this.activity = audio140751;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio140751.clearTrackInfoTask(this.activity);
            Audio140751.clearPendingTrackItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
