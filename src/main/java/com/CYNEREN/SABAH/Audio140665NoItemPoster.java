/*
 * Posted as a Runnable: removes progress dialog 3, then shows the unable_to_get_track_info text as
 * a long toast.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class Audio140665NoItemPoster implements Runnable {
	Audio140665NoItemPoster(Audio140665 owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final Audio140665 owner;
}
