/*
 * Stores the bound cache service on the owner, and cacheServiceBound tracks whether that reference
 * is live.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioCacheService: keeps the service and asks it for this screen's cache file.
 */
final class Audio140666PlayerConnection implements ServiceConnection {
	Audio140666PlayerConnection(Audio140666 owner) {
		this.owner = owner;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		owner.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		owner.cacheServiceBound = true;
		// The cache file is requested on every connect, including after a reconnect.
		owner.cacheService.requestCache("Audio140666_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		owner.cacheServiceBound = false;
		// Nulled so that a null check on cacheService detects the lost connection.
		owner.cacheService = null;
	}

	private final Audio140666 owner;
}
