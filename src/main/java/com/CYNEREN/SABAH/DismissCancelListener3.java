/*
 * Cancelling the dialog, such as with the back key, clears showingTrackInfo, just as a button
 * click does.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {
	final Audio140664 audio;

	DismissCancelListener3(Audio140664 audio140664) {
		audio = audio140664;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		audio.showingTrackInfo = false;
	}
}
