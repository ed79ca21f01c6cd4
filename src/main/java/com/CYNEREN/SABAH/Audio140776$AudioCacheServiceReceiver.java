package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver type for cache broadcasts; every intent it gets is ignored.
 */
public class Audio140776$AudioCacheServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // cache broadcasts need no handling in this activity
    }

    Audio140776 activity;
}
