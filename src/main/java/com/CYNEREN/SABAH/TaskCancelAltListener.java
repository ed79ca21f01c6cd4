/*
 * On cancel, stops any running track-info loader, clears it and the pending item, and closes
 * dialog 3.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class TaskCancelAltListener implements
		android.content.DialogInterface.OnCancelListener {
	final Audio140764 audio;

	public final void onCancel(DialogInterface dialog) {
		// With no loader, nothing happens and dialog 3 stays.
		if (audio.trackInfoLoader != null) {
			audio.trackInfoLoader.cancel(true);
			Audio140764.clearTrackInfoTask(audio);
			Audio140764.clearPendingTrackItem(audio);
			audio.removeDialog(3);
		}
	}

	TaskCancelAltListener(Audio140764 audio) {
		this.audio = audio;
	}
}
