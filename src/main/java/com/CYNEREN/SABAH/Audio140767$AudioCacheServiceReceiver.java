/*
 * Receives audio-cache broadcasts for the playlist screen but ignores every intent it is given, so
 * it changes no state.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140767$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio140767 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
