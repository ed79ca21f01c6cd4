/*
 * Broadcast receiver with a field for the owning activity; its onReceive takes no action on any
 * intent.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140778$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio140778 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
