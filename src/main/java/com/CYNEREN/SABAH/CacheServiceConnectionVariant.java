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
		activity.serviceBound = true;
		// Each activity class asks the cache service for its own cache file as soon as it binds.
		activity.audioCacheService.requestCache("Audio140756_cache.dat");
		Audio140756.loadRepeatMode();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
		// Losing the cache service also clears the activity's cache state.
		activity.clearCacheState();
		Audio140756.loadRepeatMode();
	}

}
