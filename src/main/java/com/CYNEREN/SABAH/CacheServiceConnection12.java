/*
 * Keeps the cache service for an Audio140664 screen while bound. On connect it stores the service,
 * sets ringtoneSetPending and requests the cache file named after that screen. On disconnect it
 * clears the flag and sets the service reference to null.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
	final Audio140664 audio;

	CacheServiceConnection12(Audio140664 audio140664) {
		audio = audio140664;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder)
				.getService();
		audio.ringtoneSetPending = true;
		audio.audioCacheService.requestCache("Audio140664_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		audio.ringtoneSetPending = false;
		audio.audioCacheService = null;
	}
}
