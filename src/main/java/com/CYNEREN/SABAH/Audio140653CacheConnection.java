/*
 * Binds Audio140653 to the cache service. The cacheServiceConnected flag tracks whether the
 * binding is live, and the activity's own cache file is requested as soon as the service binds.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio140653CacheConnection implements ServiceConnection
{
	final Audio140653 activity;

	Audio140653CacheConnection(Audio140653 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheServiceConnected = true;
		// The cache is restored from its file as soon as the service binds.
		activity.audioCacheService.requestCache("Audio140653_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// On disconnect only the flag is cleared, and audioCacheService keeps its last reference.
		activity.cacheServiceConnected = false;
	}
}
