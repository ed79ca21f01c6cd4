/*
 * Broadcast receiver that keeps a player activity reference in a package-visible field and reads
 * it when a broadcast arrives.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140762$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio140762 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio140762 activity = this.activity;
	}

}
