/*
 * Manages the cache service binding for Audio140775. On connect it stores the service, marks it
 * bound and requests the screen's cache file. On disconnect it clears the bound flag and the
 * service reference.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ScreenOneCacheConnection implements ServiceConnection {
	final Audio140775 activity;

	ScreenOneCacheConnection(Audio140775 audio) {
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		// The file name is fixed per screen, so this activity's cache data is kept separate from
		// the file Audio140776 requests.
		activity.cacheService.requestCache("Audio140775_cache.dat");

		Audio140775 audio = activity;
		Audio140775.getSavedPosition();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
		Audio140775.clearCacheReference(activity);

		Audio140775 audio = activity;
		Audio140775.getSavedPosition();
	}
}
