/*
 * Receives the ringtone service's success and error broadcasts while the activity is started; it
 * compares the action but acts on neither result.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140767$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio140767 activity;
    
    public Audio140767$SetRingtoneReceiver(final Audio140767 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
        }
    }
}
