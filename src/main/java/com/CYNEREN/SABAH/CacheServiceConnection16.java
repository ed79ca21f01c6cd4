package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Listener that handles connection to the cache service.
 */
final class CacheServiceConnection16 implements ServiceConnection {
    final Audio140751 activity;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     */
    CacheServiceConnection16(Audio140751 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when cache service connection is established.
     * Opens the cache file.
     * 
     * @param name The ComponentName of the service
     * @param binder The IBinder for the service
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Store service reference and open cache file
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.cacheServiceBound = true;
        // The cache file is opened right after binding, so cacheService is ready once this
        // returns. The file name is fixed for this player.
        this.activity.cacheService.requestCache("Audio140751_cache.dat");
        
        Audio140751.shouldAutoResumeOnConnect();
    }
    
    /**
     * Called when cache service is disconnected.
     * 
     * @param name The ComponentName of the service
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheService is not reset here. Only the bound flag and clearPendingExpandTask react to the
        // loss.
        this.activity.cacheServiceBound = false;
        Audio140751.clearPendingExpandTask(this.activity);
        
        Audio140751.shouldAutoResumeOnConnect();
    }
}
