/*
 * Receives broadcasts and ignores every one; its activity field starts as null and onReceive never
 * reads it.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140655$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio140655 activity = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// No cache events are handled
	}
}
