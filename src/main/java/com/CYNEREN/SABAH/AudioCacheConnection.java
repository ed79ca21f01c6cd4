package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
 * ClassCastException.
 */
final class AudioCacheConnection implements ServiceConnection {
    final Audio140765 audio;

    AudioCacheConnection(Audio140765 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        AudioCacheService cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheService = cacheService;
        audio.playerActive = true;
        cacheService.requestCache("Audio140765_cache.dat");
        Audio140765.access$4800();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The flag is cleared before the two calls below, so they already see the player as
        // inactive.
        audio.playerActive = false;
        Audio140765.access$7800(audio);
        Audio140765.access$4800();
    }
}
