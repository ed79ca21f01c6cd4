/*
 * Passes every broadcast it receives on to Audio140654.refreshAudioCache, ignoring the intent, the
 * context and its activity field.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140654$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio140654 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio140654.refreshAudioCache();
    }
}
