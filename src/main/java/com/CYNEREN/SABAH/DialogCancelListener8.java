/*
 * Cancelling the attached dialog clears activity.showingTrackInfo, the flag that is set before
 * showDialog(2) is called.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogCancelListener8
implements DialogInterface.OnCancelListener {
	
	final Audio140759 activity;

	DialogCancelListener8(Audio140759 activity) {
		
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		
		activity.showingTrackInfo = false;
	}
}
