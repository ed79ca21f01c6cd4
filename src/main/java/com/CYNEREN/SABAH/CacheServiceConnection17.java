/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound and
 * asks it to load a named cache file. On disconnect it clears both the flag and the reference.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
    CacheServiceConnection17(Audio140752 a) {
        audio = a;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onServiceConnected(ComponentName name, IBinder service) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        audio.cacheServiceBound = true;
        audio.cacheService.requestCache("Audio140752_cache.dat");
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onServiceDisconnected(ComponentName name) {
        // Nulling the reference lets code such as InfoFetchTask, which checks cacheService for
        // null, skip cache work once the service is gone.
        audio.cacheServiceBound = false;
        audio.cacheService = null;
    }

    private final Audio140752 audio;
}
