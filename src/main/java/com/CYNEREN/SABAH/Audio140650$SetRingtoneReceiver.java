/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts and takes no action on either
 * of them; the activity registers it in onStart and unregisters it in onStop.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140650$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio140650 activity;
		
		public Audio140650$SetRingtoneReceiver(Audio140650 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Neither broadcast needs further handling here
			if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
