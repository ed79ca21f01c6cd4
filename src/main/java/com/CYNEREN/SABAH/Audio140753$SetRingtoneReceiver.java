/*
 * Broadcast receiver type that Audio140753 registers in onStart for the ringtone-set and
 * ringtone-error actions; receiving leaves the activity unchanged.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140753$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio140753 activity;

    public Audio140753$SetRingtoneReceiver(Audio140753 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
