/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackInfoErrorRunnable9 implements Runnable {
	final Audio140763 audio;

	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

	TrackInfoErrorRunnable9(Audio140763 audio) {
		this.audio = audio;
	}
}// end class TrackInfoErrorRunnable9{}
