/*
 * Broadcast receiver that holds an Audio140652 activity field; its onReceive returns without
 * reading the context or the intent.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the AudioCacheService
public class Audio140652$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio140652 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
