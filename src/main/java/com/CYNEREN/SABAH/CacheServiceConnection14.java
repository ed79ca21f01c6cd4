/*
 * Receives the AudioCacheService bound for Audio140669. On connect it stores the service, sets
 * cacheBound and requests the named cache file. On disconnect it clears cacheBound and resets the
 * cache state. Both paths end by calling the static getSavedPosition and ignore its result.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection for Audio140669.
 * Handles bind/unbind with service reference, triggers cache loading.
 */
final class CacheServiceConnection14
implements ServiceConnection {
    final Audio140669 audio;

    CacheServiceConnection14(Audio140669 audio1) {
        audio = audio1;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
        // throws ClassCastException.
        AudioCacheService cacheServiceObj = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheService = cacheServiceObj;
        audio.cacheBound = true;
        cacheServiceObj.requestCache("Audio140669_cache.dat");
        Audio140669.getSavedPosition();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        audio.cacheBound = false;
        audio.resetCacheState();
        Audio140669.getSavedPosition();
    }
}
