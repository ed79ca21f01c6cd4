/*
 * Receives a broadcast and calls Audio140665.debugCache, a static method that returns false and
 * does nothing else.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140665$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio140665 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio140665.debugCache();
	}
}
