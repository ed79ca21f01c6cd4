/*
 * Broadcast receiver whose onReceive reads the activity field into a local and takes no further
 * action on any intent.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140671$AudioCacheServiceReceiver
extends BroadcastReceiver {

    Audio140671 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio140671 theActivity = activity;
    }
}
