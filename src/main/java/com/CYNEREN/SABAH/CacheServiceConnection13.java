/*
 * Binds an Audio140667 activity to the audio cache service: on connect it stores the service,
 * marks the cache connection live and asks the service for the activity's cache file; on
 * disconnect it clears both.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13
  implements ServiceConnection
{
  final Audio140667 activity;
  
  CacheServiceConnection13(Audio140667 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder is cast to ServiceBinder, so a binder of any other type throws
    // ClassCastException.
    this.activity.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    // cacheServiceConnected tracks the cache connection here; the playback connection uses
    // serviceConnected.
    this.activity.cacheServiceConnected = true;
    // Requested only after cacheService is set, so code reacting to the cache already finds the
    // service.
    this.activity.cacheService.requestCache("Audio140667_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.activity.cacheServiceConnected = false;
    this.activity.cacheService = null;
  }
}
