/*
 * Receiver for cache-service events: its onReceive ignores every intent, and this class never sets
 * its activity field.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140766$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio140766 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
