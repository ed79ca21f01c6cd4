/*
 * When the dialog is cancelled, calls cancel(true) on the running track-info task, clears the task
 * and pending item, and removes dialog 3; with no task it does nothing.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener
{
    final Audio140661 owner;

    TaskCancelListener2(Audio140661 audio140661)
    {
        owner = audio140661;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(owner.trackInfoTask != null)
        {
            owner.trackInfoTask.cancel(true);
            owner.pendingTrackItem = null;
            owner.trackInfoTask = null;
            owner.removeDialog(3);
        }
    }
}
