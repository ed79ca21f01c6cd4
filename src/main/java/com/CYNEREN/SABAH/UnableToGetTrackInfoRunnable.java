/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info text.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
	final Audio140664 audio;

	UnableToGetTrackInfoRunnable(Audio140664 audio140664) {
		audio = audio140664;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				1).show();
	}
}
