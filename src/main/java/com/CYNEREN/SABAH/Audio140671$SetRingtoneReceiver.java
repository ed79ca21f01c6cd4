package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts. The activity registers it in
 * onStart and unregisters it in onStop.
 */
public class Audio140671$SetRingtoneReceiver
        extends BroadcastReceiver {

    /**
     * The activity that created the receiver.
     */
    final Audio140671 activity;

    /**
     * Constructs this broadcast receiver.
     *
     * @param activity The activity that created the receiver.
     */
    public Audio140671$SetRingtoneReceiver(final Audio140671 activity) {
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
