/*
 * Binds Audio140649 to the cache service. On connect it stores the service from the ServiceBinder,
 * marks it bound and requests this activity's cache file. On disconnect it clears the bound flag
 * and the pending playlist load.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2
 implements ServiceConnection {
 final Audio140649 activity;

 CacheConnection2(Audio140649 activity){
  this.activity = activity;
 }

 @Override
 public void onServiceConnected(ComponentName name
     , IBinder service) {
  activity.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
  activity.cacheBound = true;
  activity.cacheService.requestCache("Audio140649_cache.dat");
 }
 @Override
 public void onServiceDisconnected(ComponentName name){
  // The bound flag is cleared before the pending load is dropped.
  activity.cacheBound = false;
  activity.pendingPlaylistLoad = null;
 }
}
