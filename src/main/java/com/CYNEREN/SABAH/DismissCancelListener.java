/*
 * Clears showingTrackInfo when the dialog is cancelled, for example with the back key, the same
 * way a button click does.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	final Audio140775 activity;

	DismissCancelListener(Audio140775 audio) {
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
