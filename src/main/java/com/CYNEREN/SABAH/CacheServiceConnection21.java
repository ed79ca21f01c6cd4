package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection21 implements ServiceConnection {
	final Audio140764 audio;

	public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder)
				.getService();
		audio.cacheServiceBound = true;
		// The cache is loaded from Audio140764_cache.dat on every bind, before access$4800 runs.
		audio.cacheService
				.requestCache("Audio140764_cache.dat");
		Audio140764.access$4800();
	}

	/**
	 * Clears the bound flag before access$7800 runs.
	 */
	public final void onServiceDisconnected(ComponentName classname) {
		audio.cacheServiceBound = false;
		Audio140764.access$7800(audio);
		Audio140764.access$4800();
	}

	CacheServiceConnection21(Audio140764 audio) {
		this.audio = audio;
	}
}
