/*
 * Tracks the cache service binding for this player. On connect it stores the service, sets
 * cacheReady and requests the cache file named for this player. On disconnect it clears cacheReady
 * and the pending operation.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
	final Audio140658 player;

	CacheServiceConnection8(Audio140658 p) { this.player = p; }

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		player.cacheReady = true;
		player.cacheService.requestCache("Audio140658_cache.dat");
		Audio140658.isCacheLogEnabled();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		player.cacheReady = false;
		Audio140658.clearPendingOperation(player);
		Audio140658.isCacheLogEnabled();
	}
}
