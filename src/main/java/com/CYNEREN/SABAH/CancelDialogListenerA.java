/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it is attached to is cancelled.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelDialogListenerA implements DialogInterface.OnCancelListener
{
	final Audio140653 activity;

	CancelDialogListenerA(Audio140653 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
