package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running fetch and forgets its item.
 */
final class Audio140776LoadCancelListener implements DialogInterface.OnCancelListener {
	Audio140776LoadCancelListener(Audio140776 owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no fetch has been started.
		if (owner.itemTask != null) {
			owner.itemTask.cancel(true);
			Audio140776.clearItemTask(owner);
			Audio140776.clearPendingItem(owner);
			owner.removeDialog(3);
		}
	}

	private final Audio140776 owner;
}
