/*
 * Holds the cache service binding state. Connecting stores the service, sets cacheReady and
 * requests this player's cache file. Disconnecting clears cacheReady and drops pendingTask.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {
	final Audio140659 player;

	CacheServiceConnectionAlt2(Audio140659 p) { this.player = p; }

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		player.cacheReady = true;
		player.cacheService.requestCache("Audio140659_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		player.cacheReady = false;
		player.pendingTask = null;
	}
}
