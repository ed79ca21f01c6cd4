/*
 * Broadcast receiver that, on any broadcast, only calls the activity class's cache logging flag
 * and ignores what it returns.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140662$AudioCacheServiceReceiver extends BroadcastReceiver{
	
	Audio140662 activity;
	
	@Override
	public void onReceive(Context context, Intent intent){
		Audio140662 activity = this.activity;
		Audio140662.logsCacheChanges();
	}

}
