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
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		// Each activity class asks the cache service for its own cache file as soon as it binds.
		activity.audioCacheService.requestCache("Audio140755_cache.dat");
		Audio140755.loadRepeatMode();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
		// Losing the cache service also clears the activity's cache state.
		activity.clearCacheState();
		Audio140755.loadRepeatMode();
	}

}
