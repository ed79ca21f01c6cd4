/*
 * Receiver for the ringtone service's result broadcasts. It holds the activity and recognises the
 * RINGTONE_SET and ERROR actions, but takes no action for either, so setting a ringtone gives no
 * feedback here.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140770$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio140770 activity;
   
   public Audio140770$SetRingtoneReceiver(Audio140770 activity) {
      super();
      this.activity = activity;
   }
   
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else {
         if("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {
         }
      }
      
   }
}
