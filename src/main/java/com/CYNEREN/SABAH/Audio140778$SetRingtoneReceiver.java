/*
 * Receiver for SetRingtoneService's two result broadcasts, keeping the activity passed at
 * construction; onReceive tells the RINGTONE_SET and ERROR actions apart, and neither branch acts
 * on the intent.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * IntentReceiver for broadcasts from SetRingtoneService.
 */
public class Audio140778$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio140778 activity;

    public Audio140778$SetRingtoneReceiver(Audio140778 audio140778) {
        activity = audio140778;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        } else if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
