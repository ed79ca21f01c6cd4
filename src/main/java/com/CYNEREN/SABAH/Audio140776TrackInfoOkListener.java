package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * The info dialog's OK button clears the flag that the info dialog is showing.
 */
final class Audio140776TrackInfoOkListener implements DialogInterface.OnClickListener {
	Audio140776TrackInfoOkListener(Audio140776 owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		owner.showingTrackInfo = false;
	}

	private final Audio140776 owner;
}
