/*
 * Receiver for an Audio140754 held in its activity field; onReceive only copies that field into a
 * local, so a delivered broadcast changes nothing.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140754$AudioCacheServiceReceiver extends BroadcastReceiver
{
   Audio140754 activity;

   @Override
   public void onReceive(Context context, Intent intent)
   {
      final Audio140754 activity = this.activity;
   }
}
