/*
 * On dialog cancel, a running track-info task is cancelled with interruption, then the task and
 * pending item are cleared and dialog 3 removed. Nothing happens without a task.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListener5 implements DialogInterface.OnCancelListener {
	final Audio140657 player;

	CancelTaskListener5(Audio140657 p) { this.player = p; }

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (player.trackInfoTask != null) {
			player.trackInfoTask.cancel(true);
			Audio140657.clearInfoTask(player);
			Audio140657.clearPendingItem(player);
			player.removeDialog(3);
		}
	}
}
