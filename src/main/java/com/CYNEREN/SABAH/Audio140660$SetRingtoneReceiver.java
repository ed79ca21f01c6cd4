/*
 * Registered by the activity for ringtone-set and error broadcasts; it keeps the activity given to
 * its constructor, and its onReceive does nothing with either.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
public class Audio140660$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio140660 activity;

	public Audio140660$SetRingtoneReceiver(Audio140660 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Ringtone results need no handling here.
	}
}
