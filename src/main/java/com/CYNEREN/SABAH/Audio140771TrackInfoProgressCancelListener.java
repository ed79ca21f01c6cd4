package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running fetch and forgets its item.
 */
final class Audio140771TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	Audio140771TrackInfoProgressCancelListener(Audio140771 owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no fetch has been started.
		if (owner.infoTask != null) {
			owner.infoTask.cancel(true);
			owner.infoTask = null;
			owner.pendingTrack = null;
			owner.removeDialog(3);
		}
	}

	private final Audio140771 owner;
}
