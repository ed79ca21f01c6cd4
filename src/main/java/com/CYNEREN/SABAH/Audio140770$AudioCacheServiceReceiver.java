/*
 * Broadcast receiver that keeps a reference to the activity but ignores every intent it receives.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140770$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio140770 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
