/*
 * Receiver that onStart registers for the ringtone service's success and error broadcasts; it
 * matches both actions and takes no action on either, so neither result changes the screen.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140662$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio140662 activity;

    public Audio140662$SetRingtoneReceiver(final Audio140662 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
