/*
 * Broadcast receiver for cache broadcasts; onReceive does nothing, and the receiver only holds a
 * reference to the list activity.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140667$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio140667 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
