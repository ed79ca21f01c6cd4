/*
 * Handles any received broadcast by calling Audio140670.cacheFlag, which only returns false; the
 * intent's action and extras are not read.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140670$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio140670 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio140670.cacheFlag();
	}

}
