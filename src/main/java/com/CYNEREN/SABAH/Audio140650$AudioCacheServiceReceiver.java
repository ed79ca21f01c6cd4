/*
 * Receives audio cache service broadcasts for the Audio140650 screen and takes no action on any of
 * them.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140650$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio140650 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here
		}
	}
