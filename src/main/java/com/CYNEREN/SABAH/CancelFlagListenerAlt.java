/*
 * On cancel of the attached dialog, showingTrackInfo is reset to false so it stops counting as
 * shown.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelFlagListenerAlt implements DialogInterface.OnCancelListener {
	final Audio140658 player;

	CancelFlagListenerAlt(Audio140658 p) { this.player = p; }

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		player.showingTrackInfo = false;
	}
}
