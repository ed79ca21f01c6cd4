/*
 * Receives the ringtone service's result broadcasts; onReceive checks the action against
 * RINGTONE_SET and ERROR, but neither outcome changes the activity it holds.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140648$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio140648 activity;

		public Audio140648$SetRingtoneReceiver(Audio140648 audio) {
			super();
			activity = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
				if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {
				}
			}
		}
	}
