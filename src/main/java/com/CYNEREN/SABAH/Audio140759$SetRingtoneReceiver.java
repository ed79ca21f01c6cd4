/*
 * Holds the activity given to its constructor. For each broadcast it first compares the intent
 * action with the ringtone-set action, and only when they differ does it compare the action with
 * the error action.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the ringtone-set and ringtone-error broadcasts; neither action changes anything
 * here.
 */
public class Audio140759$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio140759 activity;

    public Audio140759$SetRingtoneReceiver(Audio140759 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // equals is called on the constant string, so a null action just gives false instead of
        // throwing.
        if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
        }
    }
}
