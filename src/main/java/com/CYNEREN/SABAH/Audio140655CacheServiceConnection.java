/*
 * Binds Audio140655 to AudioCacheService. On connect it stores the service, marks it bound and
 * asks it for this screen's cache file. On disconnect it clears the bound flag and drops any
 * pending request.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio140655CacheServiceConnection implements ServiceConnection {
    final Audio140655 audio;

    Audio140655CacheServiceConnection(Audio140655 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.audio.cacheServiceBound = true;
        // The cache file name is fixed for this screen.
        this.audio.cacheService.requestCache("Audio140655_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.cacheServiceBound = false;
        this.audio.pendingRequest = null;
    }
}
