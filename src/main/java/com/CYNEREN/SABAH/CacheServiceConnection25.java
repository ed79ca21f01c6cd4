/*
 * When the cache service connects, this stores it in Audio140671, sets isBound and requests the
 * cache file named for that activity. On disconnect it clears isBound and nulls cacheService.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25
        implements ServiceConnection
{
    final Audio140671 audio;

    CacheServiceConnection25(Audio140671 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // service is running - save service
        audio.cacheService = (AudioCacheService) ((ServiceBinder)service)
                .getService();
        // isBound is set only after cacheService is assigned, so the field is populated by the
        // time the flag reads true.
        audio.isBound = true;

        // request the cache file
        audio.cacheService.requestCache("Audio140671_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // set connection status and clear cache service
        audio.isBound = false;
        // Nulling the reference lets any caller that checks cacheService for null detect the lost
        // connection.
        audio.cacheService = null;
    }
}
