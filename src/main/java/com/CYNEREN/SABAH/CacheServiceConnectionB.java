/*
 * Binds Audio140760 to the cache service. On connect it stores the service, sets
 * cacheServiceActive and requests the Audio140760 cache file. On disconnect it clears both the
 * flag and the reference.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB
implements ServiceConnection {
	
	final Audio140760 activity;
	
	CacheServiceConnectionB(Audio140760 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(
			ComponentName name, IBinder service) {
		
		activity.audioCacheService = 
			(AudioCacheService) ((ServiceBinder) service).getService();

		activity.cacheServiceActive = true;
		
		// The request goes out right after the reference is stored, so the service is asked for
		// the file as soon as it is usable.
		activity.audioCacheService.requestCache("Audio140760_cache.dat");

	}
	
	@Override
	public final void onServiceDisconnected(
			ComponentName name) {
		
		// The flag is cleared before the service reference is dropped.
		activity.cacheServiceActive = false;
		
		// From here until the next connect, audioCacheService is null and any reader must handle
		// that.
		activity.audioCacheService = null;
		
	}
}
