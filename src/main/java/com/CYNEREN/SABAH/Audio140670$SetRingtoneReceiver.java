/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive compares the action
 * with both names, but neither outcome changes the activity or shows anything.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140670$SetRingtoneReceiver extends BroadcastReceiver
{

  final Audio140670 activity;

  public Audio140670$SetRingtoneReceiver(Audio140670 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String s = intent.getAction();
    if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(s))
    {
        "com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(s);
    }
  }
}
