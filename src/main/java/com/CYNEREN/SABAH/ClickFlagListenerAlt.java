/*
 * Clears showingTrackInfo on any button click of the attached dialog, ignoring which index i was
 * pressed.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class ClickFlagListenerAlt implements DialogInterface.OnClickListener {
	final Audio140658 player;

	ClickFlagListenerAlt(Audio140658 p) { this.player = p; }

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		player.showingTrackInfo = false;
	}
}
