/*
 * Clears showingTrackInfo on cancel, reversing what the callbacks set before calling
 * showDialog(2).
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener
{
	DialogCancelListener3(Audio140659 owner)
	{
		audio = owner;
	}

	public final void onCancel(DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
	
	private final Audio140659 audio;
}
