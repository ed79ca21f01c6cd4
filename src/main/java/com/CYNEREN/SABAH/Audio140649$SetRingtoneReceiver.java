/*
 * Receives the ringtone service's result broadcasts for the activity; the success action and the
 * error action both reach onReceive, and neither one changes anything on screen.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140649$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio140649 activity;

    public Audio140649$SetRingtoneReceiver(Audio140649 _activity) {
        activity = _activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
            if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
