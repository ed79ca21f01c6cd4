/*
 * Broadcast receiver whose onReceive has an empty body, so each broadcast it gets is ignored.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140661$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio140661 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
