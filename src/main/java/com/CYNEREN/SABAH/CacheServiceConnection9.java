/*
 * Tracks the link to the audio cache service: on connect it stores the service, sets
 * serviceStarted and requests the named cache file; on disconnect it clears serviceStarted and
 * drops metadataLoader.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
    CacheServiceConnection9(Audio140660 owner) {
        audio = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.serviceStarted = true;
        audio.audioCacheService.requestCache("Audio140660_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceStarted = false;
        audio.metadataLoader = null;
    }

    private final Audio140660 audio;
}
