/*
 * Receives the result broadcasts of SetRingtoneService for Audio140754, which registers it in
 * onStart for the RINGTONE_SET and ERROR actions and unregisters it in onStop. Both branches of
 * onReceive are empty, so neither result changes the activity.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140754$SetRingtoneReceiver extends BroadcastReceiver
{
   final Audio140754 activity;

   public Audio140754$SetRingtoneReceiver(Audio140754 activ)
   {
      super();
      activity = activ;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();

      if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action))
      {
      }
      else if (!"com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action))
      {
      }
   }
}
