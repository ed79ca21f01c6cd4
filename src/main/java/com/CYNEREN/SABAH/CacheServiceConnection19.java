/*
 * Links an Audio140757 to the cache service. On connect it stores the service taken from the
 * binder, sets serviceReady and requests the cache file named here; on disconnect it clears the
 * flag and the reference.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection {
    
    final Audio140757 activity;
    
    CacheServiceConnection19(Audio140757 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
        // throws.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.serviceReady = true;
        activity.cacheService.requestCache("Audio140757_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceReady = false;
        activity.cacheService = null;
    }
}
