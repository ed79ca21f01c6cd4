/*
 * Manages the cache service binding for Audio140776. On connect it stores the service, sets
 * startedFlag and requests this screen's own cache file; on disconnect it clears startedFlag and
 * calls clearPlaylistLoader.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ScreenTwoCacheConnection implements ServiceConnection {
	final Audio140776 activity;

	ScreenTwoCacheConnection(Audio140776 audio) {
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast requires a ServiceBinder that returns an AudioCacheService; any other binder
		// throws ClassCastException.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.startedFlag = true;
		activity.audioCacheService.requestCache("Audio140776_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The flag is cleared before clearPlaylistLoader runs.
		activity.startedFlag = false;
		Audio140776.clearPlaylistLoader(activity);
	}
}
