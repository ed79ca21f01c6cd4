/*
 * Broadcast receiver holding a reference to the audio activity; its onReceive takes no action for
 * any intent.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140772$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio140772 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
  }
}
