/*
 * Receiver for SetRingtoneService results, registered by the activity in onStart and unregistered
 * in onStop. onReceive only compares the action with the RINGTONE_SET and ERROR actions and
 * changes no state.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140766$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio140766 activity;

	public Audio140766$SetRingtoneReceiver(Audio140766 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
		}
	}
}
