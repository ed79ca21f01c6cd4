/*
 * Broadcast receiver that keeps a reference to an audio activity but does nothing with any intent
 * it receives.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140668$AudioCacheServiceReceiver
	extends BroadcastReceiver {

	Audio140668 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
