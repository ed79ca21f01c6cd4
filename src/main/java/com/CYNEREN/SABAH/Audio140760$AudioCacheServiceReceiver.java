package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notifications from the audio cache service.
 */
public class Audio140760$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio140760 activity;
	
	/**
	 * Every broadcast is ignored, so no activity state changes here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
