/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity. It reads the
 * action but changes nothing on either result.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140776$SetRingtoneReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(s))
        {
            "com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(s);
        }
    }

    final Audio140776 activity;

    public Audio140776$SetRingtoneReceiver(Audio140776 Audio140776)
    {
        super();
        activity = Audio140776;
    }
}
