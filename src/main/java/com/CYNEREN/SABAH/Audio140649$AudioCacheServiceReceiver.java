/*
 * A broadcast receiver whose onReceive returns at once, without reading or acting on the intent it
 * is given.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140649$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio140649 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
