/*
 * On cancel, it stops a running trackInfoLoader, resets the track info and loading state, and
 * removes dialog 3; when no loader is set, nothing is done.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogCancelTaskListener
implements DialogInterface.OnCancelListener {
	
	final Audio140759 activity;
	
	DialogCancelTaskListener(Audio140759 activity) {
		
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		
		if (activity.trackInfoLoader != null) {

			// The loader is cancelled with interruption allowed before the activity's state is
			// reset.
			activity.trackInfoLoader.cancel(true);
			
			Audio140759.resetTrackInfoState(activity);
			Audio140759.clearLoadingState(activity);
			
			activity.removeDialog(3);
		}
	}
}
