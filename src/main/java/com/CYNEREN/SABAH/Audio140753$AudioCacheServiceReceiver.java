/*
 * Broadcast receiver type holding an Audio140753 reference; receiving any intent leaves the
 * activity unchanged.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140753$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio140753 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
