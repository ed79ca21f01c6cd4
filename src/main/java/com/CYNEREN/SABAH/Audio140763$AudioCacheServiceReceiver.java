/*
 * Broadcast receiver tied to an Audio140763 activity; on each broadcast it calls the static
 * Audio140763.isCacheDebugEnabled check.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140763$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio140763 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio140763.isCacheDebugEnabled();
    }
}
