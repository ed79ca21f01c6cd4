/*
 * Receives the binder of the cache service, stores the service and a bound flag on the activity,
 * and asks the service to load the activity's own cache file. A disconnect clears only the flag,
 * so the service reference stays set.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26 implements ServiceConnection {
   final Audio140767    activity;

   CacheServiceConnection26(Audio140767 activity0) {
      super();
      activity = activity0;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      activity.cacheService = (AudioCacheService) ((ServiceBinder) service)
            .getService();
      activity.cacheServiceBound = true;

      activity.cacheService.requestCache("Audio140767_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      activity.cacheServiceBound = false;
   }
}
