package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
 * ClassCastException.
 */
final class AudioCacheConnection2 implements ServiceConnection {
    final Audio140766 audio;

    AudioCacheConnection2(Audio140766 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        AudioCacheService cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheService = cacheService;
        audio.playerReady = true;
        cacheService.requestCache("Audio140766_cache.dat");
        Audio140766.access$4800();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The flag is cleared before the two calls below, so they already see the player as not
        // ready.
        audio.playerReady = false;
        Audio140766.access$7800(audio);
        Audio140766.access$4800();
    }
}
