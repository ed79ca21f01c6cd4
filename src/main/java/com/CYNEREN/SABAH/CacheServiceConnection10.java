/*
 * Service-binding callbacks that attach the owner to the cache service and, once it is attached,
 * ask it to load the owner's own cache file.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection
{
    final Audio140661 owner;

    CacheServiceConnection10(Audio140661 audio140661)
    {
        owner = audio140661;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The casts assume the binder is a ServiceBinder whose service is an AudioCacheService;
        // any other binder throws ClassCastException.
        owner.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        owner.cacheServiceConnected = true;
        owner.cacheService.requestCache("Audio140661_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.cacheServiceConnected = false;
        owner.pendingLoad = null;
    }
}
