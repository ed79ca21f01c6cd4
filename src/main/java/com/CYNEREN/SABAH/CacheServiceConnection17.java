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
        // Service and ready flag are set before the cache request, whose file name is tied to this
        // activity.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        audio.serviceReady = true;
        audio.cacheService.requestCache("Audio140752_cache.dat");
        Audio140752.getSavedIndex();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onServiceDisconnected(ComponentName name) {
        // Flag drops before the activity handles losing the cache.
        audio.serviceReady = false;
        audio.onCacheDisconnected();
        Audio140752.getSavedIndex();
    }

    private final Audio140752 audio;
}
