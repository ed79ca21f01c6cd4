/*
 * Clears showingTrackInfo for any button press, ignoring which; it was set true before
 * showDialog(2).
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener
{
	DialogClickListener4(Audio140659 owner)
	{
		audio = owner;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		audio.showingTrackInfo = false;
	}
	
	private final Audio140659 audio;
}
