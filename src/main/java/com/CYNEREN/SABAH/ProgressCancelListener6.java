/*
 * Cancel listener that clears mShowingTrackInfo on an Audio140763, whichever dialog it is attached
 * to.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class ProgressCancelListener6 implements
		android.content.DialogInterface.OnCancelListener {
	final Audio140763 audio;

	public final void onCancel(DialogInterface dialog) {
		audio.mShowingTrackInfo = false;
	}

	ProgressCancelListener6(Audio140763 audio) {
		this.audio = audio;
	}
}
