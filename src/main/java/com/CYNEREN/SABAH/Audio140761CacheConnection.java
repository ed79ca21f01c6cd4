/*
 * Holds the cache-service binding for Audio140761. On connect it stores the service, sets the
 * bound flag and asks the service for the named cache file; on disconnect it undoes the first two
 * steps.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio140761CacheConnection implements ServiceConnection {
    final Audio140761 audio;

    Audio140761CacheConnection(Audio140761 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Assumes the binder is a ServiceBinder whose service is an AudioCacheService; any other
        // binder throws ClassCastException.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestCache("Audio140761_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the service reference is dropped.
        audio.cacheServiceBound = false;
        audio.audioCacheService = null;
    }
}
