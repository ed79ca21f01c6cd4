/*
 * Any dialog button click clears showingTrackInfo, whichever button which names.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogDismissListener3 implements
	DialogInterface.OnClickListener {
	final Audio140755 activity;
	DialogDismissListener3(Audio140755 target) {
		activity = target;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
	
}
