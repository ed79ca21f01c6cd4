/*
 * Connects the Audio140765 screen to the cache service. When the service connects, it stores the
 * service on the screen and requests that screen's cache file. When the service disconnects, it
 * clears the reference.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {
    final Audio140765 audio;

    AudioCacheConnection(Audio140765 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other type
        // throws ClassCastException here.
        AudioCacheService cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheService = cacheService;
        cacheService.requestCache("Audio140765_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The screen checks cacheService for null before every cache action.
        audio.cacheService = null;
    }
}
