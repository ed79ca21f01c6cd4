/*
 * Clears showingTrackInfo when the attached dialog is cancelled, so it no longer counts as shown.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener {
	final Audio140657 player;

	CancelFlagListener2(Audio140657 p) { this.player = p; }

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		player.showingTrackInfo = false;
	}
}
