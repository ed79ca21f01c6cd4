/*
 * Cancelling the dialog clears showingTrackInfo and does nothing else; no task is touched.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements
		DialogInterface.OnCancelListener {
	final Audio140755 activity;
	ResetLoadingOnCancel(Audio140755 target) {
		activity = target;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
