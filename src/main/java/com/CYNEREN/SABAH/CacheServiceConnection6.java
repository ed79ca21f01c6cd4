/*
 * Binds the activity to the cache service: on connect it stores the service, sets the bound flag
 * and requests the cache named Audio140654_cache.dat; on disconnect it undoes both.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection
{
	final Audio140654 activity;
	
	CacheServiceConnection6(Audio140654 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
		// throws ClassCastException.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheServiceConnected = true;
		activity.audioCacheService.requestCache("Audio140654_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// A lost connection clears the bound flag and drops the cache loader.
		activity.cacheServiceConnected = false;
		Audio140654.clearPendingSaveTask(activity);
	}
}
