package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it for this activity's own cache file once connected.
 */
final class PlayerCacheConnection implements ServiceConnection {
    final Audio140762 audio;

    PlayerCacheConnection(Audio140762 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // pendingRebind is set here on connect and cleared on disconnect.
        audio.pendingRebind = true;
        audio.audioCacheService.requestCache("Audio140762_cache.dat");
        Audio140762 owner = audio;
        Audio140762.getPlaylistId();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.pendingRebind = false;
        Audio140762.clearCacheState(audio);
        Audio140762 owner = audio;
        Audio140762.getPlaylistId();
    }
}
