/*
 * Reads only the broadcast's action string and compares it with the two SetRingtoneService action
 * names.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the ringtone-set and ringtone-error broadcasts; neither action changes anything
 * here.
 */
public class Audio140669$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio140669 activity;

    public Audio140669$SetRingtoneReceiver(Audio140669 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // The ERROR comparison runs only for actions other than RINGTONE_SET, and its result is
        // discarded.
        if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
        }
    }
}
