package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver gets details about a request to set a ringtone.
 */
public class Audio140663$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio140663 activity;

	public Audio140663$SetRingtoneReceiver(Audio140663 listActivity) {
		this.activity = listActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both outcomes are received while the activity is started, but neither changes anything
		// in it.
		if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update when the ringtone is set.
		} else if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to update on an error.
		}
	}
}
