/*
 * Any button on the attached dialog clears showingTrackInfo, the same effect that
 * CancelDialogListenerA has on cancel.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class ClickDialogListenerA implements DialogInterface.OnClickListener
{
	final Audio140653 activity;

	ClickDialogListenerA(Audio140653 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		activity.showingTrackInfo = false;
	}
}
