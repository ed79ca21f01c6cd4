/*
 * On cancel, stops the running info task with interruption allowed, forgets its item and removes
 * dialog 3; with no task it does nothing.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener
{
	CancelLoadListener2(Audio140659 owner)
	{
		audio = owner;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (audio.infoTask != null)
		{
			audio.infoTask.cancel(true);
			audio.infoTask = null;
			audio.trackInfoItem = null;
			audio.removeDialog(3);
		}
	}
	
	private final Audio140659 audio;
}
