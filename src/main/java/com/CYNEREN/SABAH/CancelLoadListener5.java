/*
 * On cancel of the loading dialog, stops the running info task and clears the pending item, so no
 * result is shown for it.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelLoadListener5 implements
	DialogInterface.OnCancelListener {
	final Audio140755 activity;
	CancelLoadListener5(Audio140755 target) {
		activity = target;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// With no task running, nothing happens, and removeDialog(3) is not called.
		if (activity.infoTask != null) {
			// cancel(true) allows the task's worker thread to be interrupted.
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
		
	}
}
