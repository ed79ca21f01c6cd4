/*
 * Receives ringtone-service result broadcasts for the activity given at construction; onReceive
 * compares the action with the set and error actions and changes no views or fields.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140653$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio140653 activity;

	public Audio140653$SetRingtoneReceiver(Audio140653 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
		}
	}
}
