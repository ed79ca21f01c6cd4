/*
 * On each broadcast, calls a static Audio140775 helper and discards its result; neither the
 * context nor the intent is read.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts, but getSavedPosition only returns false.
 */
public class Audio140775$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio140775 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio140775.getSavedPosition();
    }
}
