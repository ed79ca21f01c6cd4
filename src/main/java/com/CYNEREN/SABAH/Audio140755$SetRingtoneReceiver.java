package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for results of the SetRingtoneService.
 */
public class Audio140755$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio140755 activity;
	
	/**
	 * The activity keeps this receiver from onStart until onStop unregisters it.
	 */
	public Audio140755$SetRingtoneReceiver(Audio140755 top) {
		super();
		this.activity = top;
	}

	/**
	 * Called when the SetRingtoneService returns a broadcast; nothing is updated.
	 * @param context the Context in which the receiver is running.
	 * @param intent the Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
		}
	}
}
