package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB
implements ServiceConnection {
	
	final Audio140760 activity;
	
	CacheServiceConnectionB(Audio140760 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(
			ComponentName name, IBinder service) {
		
		// The binder must be a ServiceBinder returning an AudioCacheService.
		activity.audioCacheService = 
			(AudioCacheService) ((ServiceBinder) service).getService();

		activity.serviceActive = true;
		
		// The file name carries the activity's class name, so Audio140760 and Audio140759 use
		// separate cache files.
		activity.audioCacheService.requestCache("Audio140760_cache.dat");

		Audio140760.getCurrentTrackIndex();
	}
	
	@Override
	public final void onServiceDisconnected(
			ComponentName name) {
		
		// The flag is cleared before onCacheServiceLost runs, so that code sees the service as
		// gone.
		activity.serviceActive = false;
		
		Audio140760.onCacheServiceLost(activity);
		
		Audio140760.getCurrentTrackIndex();
	}
}
