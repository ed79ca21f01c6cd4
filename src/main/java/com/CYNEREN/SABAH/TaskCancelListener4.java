package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class TaskCancelListener4 implements
		android.content.DialogInterface.OnCancelListener {
	final Audio140763 audio;

	public final void onCancel(DialogInterface dialog) {
		// When trackInfoLoader is null nothing is done, so dialog 3 stays open.
		if (audio.trackInfoLoader != null) {
			audio.trackInfoLoader.cancel(true);
			Audio140763.access$5300(audio);
			Audio140763.access$5000(audio);
			audio.removeDialog(3);
		}
	}

	TaskCancelListener4(Audio140763 audio) {
		this.audio = audio;

	}
}
