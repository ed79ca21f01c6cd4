package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts reaching this receiver are ignored.
 */
public class Audio140663$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio140663 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
	  // Cache broadcasts need no handling in the list.
  }
}
