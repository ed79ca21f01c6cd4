/*
 * Receives the ringtone service's result broadcasts for Audio140664; onReceive only compares the
 * action name and changes no state, so a set or failed ringtone shows nothing here.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140664$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio140664 activity;
	
	public Audio140664$SetRingtoneReceiver(Audio140664 activity) {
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
