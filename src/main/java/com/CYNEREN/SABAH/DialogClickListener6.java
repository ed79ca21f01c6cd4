/*
 * Any button of the dialog clears showingTrackInfo on the Audio140664 screen, whatever index i it
 * reports.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogClickListener6 implements DialogInterface.OnClickListener {
	final Audio140664 audio;

	DialogClickListener6(Audio140664 audio140664) {
		audio = audio140664;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		audio.showingTrackInfo = false;
	}
}
