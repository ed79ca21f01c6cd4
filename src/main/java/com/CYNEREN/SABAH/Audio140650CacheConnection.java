/*
 * Stores the bound cache service and a bound flag on the activity once connected; a disconnect
 * clears only the flag and leaves cacheService set.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the cache service, which keeps this activity's own cache file.
 */
final class Audio140650CacheConnection
 implements ServiceConnection {
 final Audio140650 activity;
 Audio140650CacheConnection(Audio140650 activity){
  this.activity = activity;
 }
 @Override
 public void onServiceConnected(ComponentName name, IBinder service){
  activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
  activity.hasCacheBinding = true;
  // Each activity requests its own fixed file name.
  activity.cacheService.requestCache("Audio140650_cache.dat");
 }
 @Override
 public void onServiceDisconnected(ComponentName name){
  activity.hasCacheBinding = false;
 }
}
