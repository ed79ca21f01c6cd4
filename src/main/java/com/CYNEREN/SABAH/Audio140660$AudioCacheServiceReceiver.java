/*
 * Broadcast receiver with a package-visible activity field and an onReceive that returns without
 * reading the intent.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
public class Audio140660$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio140660 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
