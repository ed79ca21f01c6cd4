/*
 * Button listener that clears mShowingTrackInfo on an Audio140763, whatever button was pressed.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class ProgressDismissListener implements
		android.content.DialogInterface.OnClickListener {
	final Audio140763 audio;

	public final void onClick(DialogInterface dialog, int which) {
		audio.mShowingTrackInfo = false;
	}

	ProgressDismissListener(Audio140763 audio) {
		this.audio = audio;
	}
}
