/*
 * Binds the owner screen to the cache service. On connect it keeps the reference, raises
 * serviceBound and asks for a cache file. On disconnect it lowers the flag and clears pending
 * metadata.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the cache service on connect and asks it for this screen's cache file.
 */
final class Audio140663CacheServiceConnection implements ServiceConnection {
    Audio140663CacheServiceConnection(Audio140663 owner) {
        this.owner = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        owner.serviceBound = true;
        // The name is a fixed literal, so every connection requests the same cache file.
        owner.cacheService.requestCache("Audio140663_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        owner.serviceBound = false;
        Audio140663.clearPendingMetadata(owner);
    }

    private final Audio140663 owner;
}
