/*
 * For each broadcast, whatever its action or extras, onReceive calls the static
 * getCurrentTrackIndex of Audio140759, which returns false and does nothing else.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts, but getCurrentTrackIndex only returns false.
 */
public class Audio140759$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio140759 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio140759.getCurrentTrackIndex();
    }
}
