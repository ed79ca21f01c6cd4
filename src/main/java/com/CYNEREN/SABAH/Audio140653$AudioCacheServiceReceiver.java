package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The broadcast receiver for the audio cache service.
 */
public class Audio140653$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Never assigned or read in this class.
	 */
	Audio140653 activity;

	/**
	 * Ignores every broadcast it receives.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
