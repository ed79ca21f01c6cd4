/*
 * Any button click on the attached dialog clears showingTrackInfo, whatever index i is passed.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class ClickFlagListener2 implements DialogInterface.OnClickListener {
	final Audio140657 player;

	ClickFlagListener2(Audio140657 p) { this.player = p; }

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		player.showingTrackInfo = false;
	}
}
