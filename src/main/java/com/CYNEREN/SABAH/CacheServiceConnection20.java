/*
 * Binds Audio140759 to the cache service. On connect it stores the service, sets serviceActive and
 * requests this activity's cache file. On disconnect it clears the flag and passes the rest of the
 * cleanup to Audio140759.onCacheServiceLost.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20
implements ServiceConnection {
	
	final Audio140759 activity;
	
	CacheServiceConnection20(Audio140759 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(
			ComponentName name, IBinder service) {
		
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
		// throw ClassCastException.
		activity.audioCacheService = 
			(AudioCacheService) ((ServiceBinder) service).getService();

		activity.serviceActive = true;
		
		activity.audioCacheService.requestCache("Audio140759_cache.dat");

		Audio140759.getCurrentTrackIndex();
	}
	
	@Override
	public final void onServiceDisconnected(
			ComponentName name) {
		
		activity.serviceActive = false;
		
		Audio140759.onCacheServiceLost(activity);
		
		Audio140759.getCurrentTrackIndex();
	}
}
