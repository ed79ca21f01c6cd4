package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15
        implements ServiceConnection {
    final Audio140670 audio;

    CacheServiceConnection15(Audio140670 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName,
            IBinder ibinder) {
        // service is running - save service
        audio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder)
                .getService();
        // The cache file name is tied to this class. Audio140671 uses its own name, so the two
        // never share a file.
        audio.cacheBound = true;

        // request the cache file
        audio.cacheService.requestCache("Audio140670_cache.dat");
        audio.getPlaylistIndex();
    }

    /**
     * This is called when the connection is lost unexpectedly, not on unbindService.
     */
    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // set connection status and clear cache service
        audio.cacheBound = false;
        audio.clearCacheState();
        audio.getPlaylistIndex();
    }
}
