/*
 * Handles the binding of Audio140657 to the audio cache service. On connect it stores the service,
 * marks it bound and requests this activity's cache file. On disconnect it clears the flag and
 * drops the pending operation.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {
final Audio140657 owner;
CacheServiceConnection22(Audio140657 owner) {this.owner = owner;}
public final void onServiceConnected(ComponentName component, IBinder binder) {
        owner.audioCacheService                                                 = (AudioCacheService)((ServiceBinder) binder).getService( );
        owner.cacheBound = true;
        // The file name is fixed per activity, so this activity always asks for the same cache
        // file.
        owner.audioCacheService.requestCache("Audio140657_cache.dat");
        Audio140657.isCacheLogEnabled( );
    }
public final void onServiceDisconnected(ComponentName component) {
        // The bound flag is cleared before the pending operation is dropped.
        owner.cacheBound = false;
        // The service reference itself is not cleared here.
        Audio140657.clearPendingOperation(owner);
        Audio140657.isCacheLogEnabled( );
    }
}
