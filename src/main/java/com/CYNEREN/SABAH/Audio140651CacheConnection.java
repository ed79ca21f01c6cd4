/*
 * Keeps the bound cache service and a bound flag on the activity; on disconnect only cacheBound is
 * cleared and audioCacheService stays set.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the cache service, which keeps this activity's own cache file.
 */
final class Audio140651CacheConnection
 implements ServiceConnection {
 final Audio140651 activity;
 Audio140651CacheConnection(Audio140651 activity){
  this.activity = activity;
 }
 @Override
 public void onServiceConnected(ComponentName name, IBinder service){
  activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
  activity.cacheBound = true;
  // The request goes through the field just set, so it must come after it.
  activity.audioCacheService.requestCache("Audio140651_cache.dat");
 }
 @Override
 public void onServiceDisconnected(ComponentName name){
  activity.cacheBound = false;
 }
}
