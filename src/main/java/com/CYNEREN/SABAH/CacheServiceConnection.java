/*
 * Connects Audio140774 to AudioCacheService. On connect it stores the service, marks it bound and
 * requests the cache file Audio140774_cache.dat. On disconnect it marks it unbound and clears the
 * pending expand task.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio140774 audio;

    CacheServiceConnection(final Audio140774 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService, so any other
        // binder throws ClassCastException here.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.cacheBound = true;
        this.audio.cacheService.requestCache("Audio140774_cache.dat");
        Audio140774.shouldAutoResumeOnConnect();
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
        this.audio.cacheBound = false;
        Audio140774.clearPendingExpandTask(this.audio);
        Audio140774.shouldAutoResumeOnConnect();
    }
}
