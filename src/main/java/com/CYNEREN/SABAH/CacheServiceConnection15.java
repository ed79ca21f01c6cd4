/*
 * When the cache service connects, this stores it in Audio140670, marks it bound and requests the
 * cache file named for that activity. On disconnect it clears the bound flag and the playlist
 * loader.
 */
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
        audio.audioCacheServiceProxy = (AudioCacheService) ((ServiceBinder) ibinder)
                .getService();
        // cacheServiceBound is the flag that CacheSyncTask5 does not consult; that task only
        // checks audioCacheServiceProxy for null.
        audio.cacheServiceBound = true;

        // request the cache file
        audio.audioCacheServiceProxy.requestCache("Audio140670_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // set connection status and clear cache service
        audio.cacheServiceBound = false;
        // audioCacheServiceProxy is not nulled here, so after a disconnect cacheServiceBound is
        // the only field that shows the connection is gone.
        Audio140670.clearPlaylistLoader(audio);
    }
}
