package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running fetch and forgets its item.
 */
final class Audio140665ProgressCancelListener implements DialogInterface.OnCancelListener {
	Audio140665ProgressCancelListener(Audio140665 owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no fetch has been started.
		if (owner.infoLoadTask != null) {
			owner.infoLoadTask.cancel(true);
			Audio140665.clearInfoTask(owner);
			Audio140665.clearTrackInfoItem(owner);
			owner.removeDialog(3);
		}
	}

	private final Audio140665 owner;
}
