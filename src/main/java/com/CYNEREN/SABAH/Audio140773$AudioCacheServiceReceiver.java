/*
 * A broadcast receiver whose handling has no effect on the activity or on playback.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts, but shouldAutoResumeOnConnect only returns false.
 */
public class Audio140773$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio140773 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The returned value is discarded, so a cache broadcast changes nothing.
        Audio140773.shouldAutoResumeOnConnect();
    }
}
