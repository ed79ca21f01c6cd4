/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; as a Runnable
 * it can be posted to the UI thread.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {
	final Audio140759 activity;
	
	ShowTrackErrorRunnable(Audio140759 activity) {
		
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		
		activity.removeDialog(3);
		
		Toast.makeText(activity, 
				R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
