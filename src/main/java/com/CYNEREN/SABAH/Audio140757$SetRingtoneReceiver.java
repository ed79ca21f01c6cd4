/*
 * Receives the two result broadcasts that SetRingtoneService sends after Audio140757.setAsRingtone
 * asks it to install a sound; the activity registers it in onStart and unregisters it in onStop,
 * and neither action changes any state.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Audio140757$SetRingtoneReceiver extends BroadcastReceiver {
		
		final Audio140757 activity;
		
		public Audio140757$SetRingtoneReceiver(Audio140757 a) {
			super();
			activity = a;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
				//  nothing to do
			}
			else if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {
				//  nothing to do
			}
		}
	}
