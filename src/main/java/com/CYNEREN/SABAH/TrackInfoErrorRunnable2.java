/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
	final Audio140657 player;

	TrackInfoErrorRunnable2(Audio140657 p) { this.player = p; }

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
