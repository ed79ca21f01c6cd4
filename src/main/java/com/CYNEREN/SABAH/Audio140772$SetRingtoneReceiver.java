/*
 * Listens for the ringtone service's result broadcasts for Audio140772; onReceive checks the
 * action against the set and error names but changes no state and shows nothing for either.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140772$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio140772 activity;

  public Audio140772$SetRingtoneReceiver(Audio140772 audio140772)
  {
    this.activity = audio140772;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!Audio140772.BROADCAST_RINGTONE_SET.equals(action)) {
      Audio140772.BROADCAST_RINGTONE_ERROR.equals(action);
    }
  }
}
