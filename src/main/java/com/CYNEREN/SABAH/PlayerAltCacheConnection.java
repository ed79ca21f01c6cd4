/*
 * Connects Audio140763 to the cache service. On connect it stores the service, marks it bound and
 * requests a cache by name. On disconnect only the bound flag is cleared.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerAltCacheConnection implements ServiceConnection {
    final Audio140763 audio;

    PlayerAltCacheConnection(Audio140763 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.mAudioCacheServiceBound = true;
        // The name differs from the one PlayerCacheConnection requests.
        audio.cacheService.requestCache("Audio140763_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.mAudioCacheServiceBound = false;
    }
}
