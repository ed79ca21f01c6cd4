/*
 * Listens for the ringtone service's set and error broadcasts. Both actions are matched and
 * ignored, so the activity shows no feedback when setting a ringtone finishes or fails.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140655$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio140655 activity;

	public Audio140655$SetRingtoneReceiver (Audio140655 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
