/*
 * Receives a broadcast and, on each one, only calls the static Audio140648.isCacheLogEnabled
 * check.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140648$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio140648 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio140648.isCacheLogEnabled();
	}
}
