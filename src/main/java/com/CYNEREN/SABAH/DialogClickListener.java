/*
 * On a click of any dialog button, whichever was pressed, this clears the activity's
 * showingTrackInfo flag.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Audio140775 activity;

	DialogClickListener(Audio140775 audio) {
		activity = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
