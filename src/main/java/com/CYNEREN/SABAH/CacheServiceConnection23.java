/*
 * On connect it stores the cache service in the Audio140665 screen, sets pendingUpdate and
 * requests the cache file named after that screen. On disconnect it clears pendingUpdate and calls
 * clearPlaylistLoader.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23 implements ServiceConnection {
	final Audio140665 audio;

	CacheServiceConnection23(Audio140665 audio140665) {
		audio = audio140665;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder)
				.getService();
		audio.pendingUpdate = true;
		audio.audioCacheService.requestCache("Audio140665_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		audio.pendingUpdate = false;
		Audio140665.clearPlaylistLoader(audio);
	}
}
