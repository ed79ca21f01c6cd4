/*
 * Broadcast receiver holding an Audio140666 reference in a package-visible field; onReceive reads
 * that field into a local and returns.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140666$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio140666 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio140666 activity = this.activity;
    }
    
}
