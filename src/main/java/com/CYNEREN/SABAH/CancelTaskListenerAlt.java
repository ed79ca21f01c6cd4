/*
 * Cancelling the dialog stops any track-info task, allowing interruption, then clears the task and
 * pending item and removes dialog 3. It does nothing if no task exists.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {
	final Audio140658 player;

	CancelTaskListenerAlt(Audio140658 p) { this.player = p; }

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (player.trackInfoTask != null) {
			player.trackInfoTask.cancel(true);
			Audio140658.clearInfoTask(player);
			Audio140658.clearPendingItem(player);
			player.removeDialog(3);
		}
	}
}
