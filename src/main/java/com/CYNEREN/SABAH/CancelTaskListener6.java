/*
 * When the dialog is cancelled, it cancels a running metadataTask with interruption, forgets the
 * task and pending item, and removes dialog 3; with no task nothing happens.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {
	final Audio140664 audio;

	CancelTaskListener6(Audio140664 audio140664) {
		audio = audio140664;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		if (audio.metadataTask != null) {
			audio.metadataTask.cancel(true);
			audio.pendingItem = null;
			audio.metadataTask = null;
			audio.removeDialog(3);
		}
	}
}
