/*
 * On cancel, interrupts any running track info task, clears the task and the pending item, then
 * removes dialog 3; with no task it does nothing.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListenerA implements DialogInterface.OnCancelListener
{
	final Audio140653 activity;

	CancelTaskListenerA(Audio140653 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.gettingTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
