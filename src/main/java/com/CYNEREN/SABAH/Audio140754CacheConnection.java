/*
 * Connects the activity to the cache service. On connect it stores the service, sets serviceBound
 * and starts or restores the cache kept under Audio140754_cache.dat.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio140754CacheConnection implements ServiceConnection
{
  final Audio140754 audio;
  
  Audio140754CacheConnection(final Audio140754 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
    // The cast throws ClassCastException unless the binder is a ServiceBinder whose service is an
    // AudioCacheService.
    audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    audio.serviceBound = true;
		
    // begin/restore cache
    audio.cacheService.requestCache("Audio140754_cache.dat");
  }
  
  /**
   * On disconnect, clears the bound flag and drops the cacheService reference.
   */
  @Override
  public final void onServiceDisconnected(final ComponentName componentName) {
    audio.serviceBound = false;
    audio.cacheService = null;
  }
}
