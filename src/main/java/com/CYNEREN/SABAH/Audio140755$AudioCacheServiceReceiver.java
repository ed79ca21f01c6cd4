package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for messages from the Audio Cache Service.
 */
public class Audio140755$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio140755 activity;

	/**
	 * Called when the AudioCacheService returns a broadcast; nothing is updated.
	 * @param context the Context in which the receiver is running.
	 * @param intent the Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
