/*
 * Stores the cache service in Audio140762 on connect, marks it bound and requests its cache by
 * name. On disconnect it clears both the flag and the reference, which PlayerCacheRefreshTask
 * checks before touching the cache.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection implements ServiceConnection {
    final Audio140762 audio;

    PlayerCacheConnection(Audio140762 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestCache("Audio140762_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
        audio.audioCacheService = null;
    }
}
