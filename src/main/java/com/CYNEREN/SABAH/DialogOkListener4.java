/*
 * Any button clears activity.showingTrackInfo, because which is ignored.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogOkListener4 implements
DialogInterface.OnClickListener {
	final Audio140759 activity;
	
	DialogOkListener4(Audio140759 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(
			DialogInterface dialog, int which) {
		
		activity.showingTrackInfo = false;
	}
}
