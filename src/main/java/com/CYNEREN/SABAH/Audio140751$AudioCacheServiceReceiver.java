/*
 * Broadcast receiver that responds to every delivered intent by calling one static method of
 * Audio140751, without reading the context or intent.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts, but shouldAutoResumeOnConnect only returns false.
 */
public class Audio140751$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio140751 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The call goes through the class name, so it does not use the activity field.
        Audio140751.shouldAutoResumeOnConnect();
    }
}
