/*
 * Binds the secondary activity to the cache service. On connect it stores the service, sets
 * cacheBound and requests that activity's own cache file. On disconnect it clears both.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements
        ServiceConnection {
    SecondaryCacheServiceConnection(Audio140753 a) {
        audio = a;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onServiceConnected(ComponentName name, IBinder service) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        audio.cacheBound = true;
        // This file name differs from the one the primary connection requests, so each activity
        // asks for a separate cache file.
        audio.cacheService.requestCache("Audio140753_cache.dat");
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onServiceDisconnected(ComponentName name) {
        audio.cacheBound = false;
        audio.cacheService = null;
    }

    private final Audio140753 audio;
}
