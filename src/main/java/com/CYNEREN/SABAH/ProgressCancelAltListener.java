/*
 * Cancel listener that clears showingTrackInfo on an Audio140764, whichever dialog it is attached
 * to.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class ProgressCancelAltListener implements
		android.content.DialogInterface.OnCancelListener {
	final Audio140764 audio;

	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

	ProgressCancelAltListener(Audio140764 audio) {
		this.audio = audio;
	}
}
