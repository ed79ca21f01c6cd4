/*
 * Cancelling the info dialog clears the flag that it is showing, the same reset its OK button
 * makes.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class Audio140776TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	Audio140776TrackInfoCancelListener(Audio140776 owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		owner.showingTrackInfo = false;
	}

	private final Audio140776 owner;
}
