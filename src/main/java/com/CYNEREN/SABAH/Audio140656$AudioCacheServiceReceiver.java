/*
 * Broadcast receiver type that declares a package-visible field for an Audio140656 activity
 * instance.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140656$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio140656 audioActivity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
