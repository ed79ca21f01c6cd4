package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its onReceive ignores every intent, so it never changes the activity.
 */
class Audio140757$AudioCacheServiceReceiver extends BroadcastReceiver {
		
		Audio140757 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			//  cache service broadcasts need no handling here
		}
	}
