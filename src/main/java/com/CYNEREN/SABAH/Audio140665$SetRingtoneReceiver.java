/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of Audio140665,
 * which creates it with itself, registers it in onStart and unregisters it in onStop.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140665$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio140665 activity;

	// Both broadcasts are received, but neither one is acted upon.
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
		}
	}

	public Audio140665$SetRingtoneReceiver(final Audio140665 _activity)
	{
		activity = _activity;
	}
}
