/*
 * Links Audio140756 to the cache service, as the other connection class does, and also keeps
 * cacheServiceBound in step with the connection state.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionVariant implements
		ServiceConnection {
	final Audio140756 activity;
	CacheServiceConnectionVariant(Audio140756 target) {
		activity = target;
	}

	@Override
	public void onServiceConnected(ComponentName className,
			IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;
		// requestCache is called only after the reference and the bound flag are set.
		activity.audioCacheService.requestCache("Audio140756_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// The flag is cleared before the reference is dropped.
		activity.cacheServiceBound = false;
		// Losing the cache service also drops the activity's reference to it.
		activity.audioCacheService = null;
	}

}
