/*
 * Handles the binding of Audio140656 to the audio cache service. On connect it stores the service,
 * marks it bound and requests this activity's own cache file. On disconnect it clears the bound
 * flag and the pending operation.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
final Audio140656 owner;
CacheServiceConnection7(Audio140656 owner) {this.owner = owner;}
public final void onServiceConnected(ComponentName component, IBinder binder) {
        owner.audioCacheService                                              = (AudioCacheService)((ServiceBinder) binder).getService( );
        owner.cacheBound = true;
        owner.audioCacheService.requestCache("Audio140656_cache.dat");
    }
public final void onServiceDisconnected(ComponentName component) {
        // The bound flag is cleared before the cache loader is released.
        owner.cacheBound = false;
        // The audioCacheService field keeps its old reference after this.
        owner.pendingOperation = null;
    }
}
