/*
 * Handles every broadcast the same way, whatever its action.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts, but getSavedPosition only returns false.
 */
public class Audio140669$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio140669 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Nothing is read from the intent, and the result is ignored.
        Audio140669.getSavedPosition();
    }
}
