/*
 * Binds Audio140647 to AudioCacheService: on connect the service is stored, spareFlag set and the
 * cache file loaded; on disconnect spareFlag is cleared along with the pending operation.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio140647 audio;

    CacheServiceConnection2(Audio140647 paramAudio140647) {
        this.audio = paramAudio140647;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName,
                                         IBinder paramIBinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, otherwise this throws
        // ClassCastException.
        this.audio.cacheService = ((AudioCacheService) ((ServiceBinder) paramIBinder)
                .getService());
        this.audio.spareFlag = true;
        // Called on each connection, right after the reference is stored.
        this.audio.cacheService.loadCache("Audio140647_cache.dat");
        Audio140647.isCacheLogEnabled();

    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        this.audio.spareFlag = false;
        Audio140647.clearPendingOperation(this.audio);
        Audio140647.isCacheLogEnabled();
    }
}
