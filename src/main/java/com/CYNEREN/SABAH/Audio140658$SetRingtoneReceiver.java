/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the audio activity,
 * which registers it in onStart and unregisters it in onStop. onReceive compares the action with
 * both names and changes no state of the activity.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140658$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio140658 audioActivity;

    public Audio140658$SetRingtoneReceiver(final Audio140658 audioActivity) {
        super();
        this.audioActivity = audioActivity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
        }
    }
}
