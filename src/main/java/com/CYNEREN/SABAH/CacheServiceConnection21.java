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
		// The cache is loaded from Audio140764_cache.dat on every bind, before
		// shouldAutoResumeOnConnect runs.
		audio.cacheService
				.requestCache("Audio140764_cache.dat");
		Audio140764.shouldAutoResumeOnConnect();
	}

	/**
	 * Clears the bound flag before clearPendingExpandTask runs.
	 */
	public final void onServiceDisconnected(ComponentName classname) {
		audio.cacheServiceBound = false;
		Audio140764.clearPendingExpandTask(audio);
		Audio140764.shouldAutoResumeOnConnect();
	}

	CacheServiceConnection21(Audio140764 audio) {
		this.audio = audio;
	}
}
