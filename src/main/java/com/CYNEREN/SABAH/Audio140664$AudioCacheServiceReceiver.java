/*
 * Receives broadcasts and takes no action on any of them; the activity field it holds is neither
 * set nor read in this class.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140664$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio140664 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
