/*
 * Links Audio140755 to the cache service. On connect it stores the service and asks it for the
 * activity's cache file; on disconnect it clears the reference, so code that checks cacheService
 * sees null.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements
		ServiceConnection {
	final Audio140755 activity;
	CacheServiceConnection18(Audio140755 target) {
		activity = target;
	}

	@Override
	public void onServiceConnected(ComponentName className,
			IBinder service) {
		// The binder must be a ServiceBinder holding an AudioCacheService; any other type throws
		// ClassCastException.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheService.requestCache("Audio140755_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		activity.cacheService = null;
	}

}
