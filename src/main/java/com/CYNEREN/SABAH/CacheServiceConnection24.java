/*
 * Connects an Audio140668 activity to the audio cache service: on connect it stores the service,
 * raises playerActive and requests the activity's cache file; on disconnect it lowers the flag and
 * drops the reference.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection24
  implements ServiceConnection
{
  final Audio140668 activity;
  
  CacheServiceConnection24(Audio140668 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    // playerActive is the flag this connection raises and lowers.
    this.activity.playerActive = true;
    this.activity.audioCacheService.requestCache("Audio140668_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.activity.playerActive = false;
    this.activity.audioCacheService = null;
  }
}
