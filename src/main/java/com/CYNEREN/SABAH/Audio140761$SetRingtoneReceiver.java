/*
 * Broadcast receiver that the activity registers in onStart for the ringtone service's set and
 * error actions and unregisters in onStop; onReceive sorts each broadcast by those two action
 * strings.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the SetRingtoneService.
 */
public class Audio140761$SetRingtoneReceiver
        extends BroadcastReceiver {
    final Audio140761 activity;

    public Audio140761$SetRingtoneReceiver(Audio140761 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
