package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * The info dialog's OK button clears the flag that the info dialog is showing.
 */
final class Audio140666TrackInfoOkListener implements DialogInterface.OnClickListener {
	Audio140666TrackInfoOkListener(Audio140666 owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		owner.showingTrackInfo = false;
	}

	private final Audio140666 owner;
}
