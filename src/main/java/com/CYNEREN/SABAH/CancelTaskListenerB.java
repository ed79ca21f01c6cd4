/*
 * On cancel, interrupts any running track info task and clears it and the pending item through
 * Audio140654's static helpers, then removes dialog 3; otherwise it does nothing.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListenerB implements DialogInterface.OnCancelListener
{
	final Audio140654 activity;

	CancelTaskListenerB(Audio140654 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			Audio140654.clearTrackInfoTask(activity);
			Audio140654.clearPendingTrackInfoItem(activity);
			activity.removeDialog(3);
		}
	}
}
