/*
 * Broadcast receiver that the activity registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions. It keeps the activity passed to its constructor.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140762$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio140762 activity;
	
	public Audio140762$SetRingtoneReceiver(Audio140762 activity) {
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
