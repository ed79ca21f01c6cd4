package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the cache service, which keeps this activity's own cache file.
 */
final class Audio140652CacheConnection
 implements ServiceConnection {
 final Audio140652 activity;
 Audio140652CacheConnection(Audio140652 activity){
  this.activity = activity;
 }
 @Override
 public void onServiceConnected(ComponentName name, IBinder service){
  activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
  activity.audioCacheService.requestCache("Audio140652_cache.dat");
 }
 @Override
 public void onServiceDisconnected(ComponentName name){
 }
}
