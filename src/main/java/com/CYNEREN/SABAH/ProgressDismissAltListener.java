/*
 * Button listener that clears showingTrackInfo on an Audio140764, whatever button was pressed.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class ProgressDismissAltListener implements
		android.content.DialogInterface.OnClickListener {
	final Audio140764 audio;

	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}

	ProgressDismissAltListener(Audio140764 audio) {
		this.audio = audio;
	}
}
