/*
 * Reports a failed track-info lookup by removing dialog 3 and showing a long toast.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
	final Audio140755 activity;

	ToastErrorRunnable(Audio140755 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
    	// The dialog is removed before the toast appears.
    	activity.removeDialog(3);
    	
    	Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
