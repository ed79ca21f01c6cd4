/*
 * Broadcast receiver linked to an Audio140761 activity through a package-visible field; no
 * constructor sets it, so it must be assigned before onReceive reads it.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the AudioCacheService.
 */
public class Audio140761$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio140761 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Audio140761 parentActivity = activity;
    }
}
