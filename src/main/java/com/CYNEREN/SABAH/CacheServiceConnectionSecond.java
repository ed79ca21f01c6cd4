/*
 * Service-binding callbacks that give the owner its cache service and request the owner's cache
 * file. Both callbacks end by calling the owner's static logging hook.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionSecond implements ServiceConnection
{
    final Audio140662 owner;

    CacheServiceConnectionSecond(Audio140662 audio140662)
    {
        owner = audio140662;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        owner.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // pendingShow is raised before requestCache is called and lowered again on disconnect,
        // where the owner's playlist loader is also cleared.
        owner.pendingShow = true;
        owner.audioCacheService.requestCache("Audio140662_cache.dat");
        Audio140662.logsCacheChanges();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.pendingShow = false;
        Audio140662.clearPlaylistLoader(owner);
        Audio140662.logsCacheChanges();
    }
}
