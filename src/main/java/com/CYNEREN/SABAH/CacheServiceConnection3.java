/*
 * Binds Audio140648 to the cache service. On connect it stores the service taken from the
 * ServiceBinder, marks it bound and requests this activity's own cache file. On disconnect it
 * clears the bound flag and drops the loading task through clearLoadingTask.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
 implements ServiceConnection {
 final Audio140648 activity;

 CacheServiceConnection3(Audio140648 activity){
  this.activity = activity;
 }

 @Override
 public void onServiceConnected(ComponentName name,
     IBinder service){
  activity.cacheService = (AudioCacheService) ((ServiceBinder)service)
      .getService();
  activity.cacheServiceBound = true;
  activity.cacheService
      .requestCache("Audio140648_cache.dat");
  Audio140648.isCacheLogEnabled();
 }

 @Override
 public void onServiceDisconnected(
     ComponentName name){
  // The bound flag is cleared before the pending load is dropped.
  activity.cacheServiceBound = false;
  Audio140648.clearLoadingTask(activity);
  Audio140648.isCacheLogEnabled();
 }
}
