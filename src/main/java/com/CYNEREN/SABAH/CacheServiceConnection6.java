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
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheBound = true;
		// The cache is loaded from its file right after binding.
		activity.audioCacheService.loadCache("Audio140654_cache.dat");
		Audio140654.getLastPlaylistIndex();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// A lost connection clears the bound flag and stops the cache service.
		activity.cacheBound = false;
		activity.stopCacheService();
		Audio140654.getLastPlaylistIndex();
	}
}
