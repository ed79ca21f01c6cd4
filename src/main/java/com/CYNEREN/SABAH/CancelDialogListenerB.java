/*
 * Clears showingTrackInfo on the Audio140654 activity whenever the attached dialog is cancelled.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelDialogListenerB implements DialogInterface.OnCancelListener
{
	final Audio140654 activity;

	CancelDialogListenerB(Audio140654 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
