/*
 * A broadcast receiver that holds an activity reference. Each broadcast it gets leads to one
 * static call on the activity class and nothing else.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts, but shouldAutoResumeOnConnect only returns false.
 */
public class Audio140774$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio140774 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio140774.shouldAutoResumeOnConnect();
    }
}
