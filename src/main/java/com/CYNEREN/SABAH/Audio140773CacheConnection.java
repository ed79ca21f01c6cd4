package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio140773CacheConnection implements ServiceConnection {
	final Audio140773 audio;

	public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder)
				.getService();
		audio.cacheBound = true;
		// The cache is loaded from Audio140773_cache.dat on every bind, before
		// shouldAutoResumeOnConnect runs.
		audio.cacheService
				.requestCache("Audio140773_cache.dat");
		Audio140773.shouldAutoResumeOnConnect();
	}

	/**
	 * Clears the bound flag before clearPendingExpandTask runs.
	 */
	public final void onServiceDisconnected(ComponentName classname) {
		audio.cacheBound = false;
		Audio140773.clearPendingExpandTask(audio);
		Audio140773.shouldAutoResumeOnConnect();
	}

	Audio140773CacheConnection(Audio140773 audio) {
		this.audio = audio;
	}
}
