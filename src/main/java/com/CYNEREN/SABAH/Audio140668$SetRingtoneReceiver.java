/*
 * Receives the ringtone service's set and error broadcasts for the audio activity, which registers
 * it in onStart and unregisters it in onStop. Both branches are empty, so neither broadcast
 * changes anything.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140668$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio140668 activity;
	
	public Audio140668$SetRingtoneReceiver(Audio140668 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
