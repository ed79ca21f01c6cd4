/*
 * Any button click on the attached dialog clears the Audio140654 activity's showingTrackInfo flag,
 * the same as cancelling does.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class ClickDialogListenerB implements DialogInterface.OnClickListener
{
	final Audio140654 activity;

	ClickDialogListenerB(Audio140654 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		activity.showingTrackInfo = false;
	}
}
