package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running fetch and forgets its item.
 */
final class Audio140666MetadataCancelListener implements DialogInterface.OnCancelListener {
	Audio140666MetadataCancelListener(Audio140666 owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no fetch has been started.
		if (owner.trackInfoTask != null) {
			owner.trackInfoTask.cancel(true);
			owner.trackInfoTask = null;
			owner.pendingItem = null;
			owner.removeDialog(3);
		}
	}

	private final Audio140666 owner;
}
