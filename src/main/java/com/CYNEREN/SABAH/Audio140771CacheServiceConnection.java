package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the cache service on connect and asks it for this screen's cache file.
 */
final class Audio140771CacheServiceConnection implements ServiceConnection {
	Audio140771CacheServiceConnection(Audio140771 owner) {
		this.owner = owner;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		owner.audioCacheService.requestCache("Audio140771_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		owner.audioCacheService = null;
	}

	private final Audio140771 owner;
}
