/*
 * Tells the ringtone service's set and error broadcasts apart by action, for the activity it is
 * given at construction.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140654$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio140654 activity;

    public Audio140654$SetRingtoneReceiver(Audio140654 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
