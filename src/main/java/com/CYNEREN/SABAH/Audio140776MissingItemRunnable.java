/*
 * Closes the progress dialog (3) and shows a long toast saying the track info could not be
 * fetched.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class Audio140776MissingItemRunnable implements Runnable {
	Audio140776MissingItemRunnable(Audio140776 owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final Audio140776 owner;
}
