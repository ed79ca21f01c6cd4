/*
 * On cancel, stops any track-info loader, clears the item and loader, and closes dialog 3.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class TaskCancelListener4 implements
		android.content.DialogInterface.OnCancelListener {
	final Audio140763 audio;

	public final void onCancel(DialogInterface dialog) {
		// Without a loader this does nothing, and dialog 3 is not removed.
		if (audio.mTrackInfoLoader != null) {
			audio.mTrackInfoLoader.cancel(true);
			Audio140763.clearTrackInfoItem(audio);
			Audio140763.clearTrackInfoLoader(audio);
			audio.removeDialog(3);
		}
	}

	TaskCancelListener4(Audio140763 audio) {
		this.audio = audio;

	}
}
