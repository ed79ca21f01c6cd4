/*
 * When the progress dialog is cancelled and an info task exists, the task is cancelled with
 * interruption, its reference and the track info are cleared, and dialog 3 is removed; with no
 * task, nothing happens.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
	final Audio140775 activity;

	CancelTaskListener2(Audio140775 audio) {
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			Audio140775.clearInfoTask(activity);
			Audio140775.resetTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
