/*
 * For Audio140759, runs on a background thread to bring the cache service's cached flags and item
 * states in line with activity.playlist and the player service. It reads
 * activity.audioCacheService and uses activity.isTrackInUse both to keep cached flags and to block
 * downloads. The return value is true only after at least one setCached or setStatus call, and
 * onPostExecute redraws the list adapter only on true.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskB extends AsyncTask<Void, Void, Boolean>{

	/**
	 * No constructor sets this field; it must be assigned before execute, or the first read in
	 * doInBackground throws NullPointerException.
	 */
	Audio140759 activity;

	@Override
	protected final Boolean doInBackground(Void... voidParams) {
		
		// Set to true by every setCached or setStatus call; onPostExecute redraws only when it is
		// true.
		boolean changed = false;
		
		// Without a playlist or an audioCacheService the method returns false and touches nothing.
		if (activity.playlist == null || activity.audioCacheService == null) {
			
			if (activity.playlist != null) {
			
				AudioCacheService cacheService = activity.audioCacheService;
			}
		}
		else {
			
			// Both preferences are read once at the start, so changing them mid-run affects only
			// the next run.
			boolean keepCached = PlaybackPrefs.isKeepCachedEnabled();
			boolean prefetchQueued = PlaybackPrefs.isDownloadQueuedEnabled();

	    	int count = activity.playlist.size();
	    	AudioCacheService cacheService = activity.audioCacheService;
			AudioItem item = null;
			AudioItem currentItem = null;
			String key = "";
	    	boolean cached = false;
			boolean samePlaylist = false;
	    	
	    	if (activity.audioService == null) {
		    	
	        	for (int i = 0; i < count; i++) {
	        		
	        		// Checked once per item, so cancel() stops the loop early while keeping the
	        		// changes already applied.
	        		if (isCancelled()) break;
	        		
	        		item = activity.playlist.getItem(i);
	        		
	        		if (item == null) continue;
	        		
	        		key = item.getKey();
	        		
	        		// Without a player service only the cached flags are synced
		    		
	        		if (cacheService.hasItem(key)) {
	        			
	        			cached = cacheService.getItem(key).isCached();	
	        			
	        			// The flag stays set only when keepCached is on and the track is in use.
	        			// For example, with keepCached on, a cached track that is not in use is
	        			// cleared.
	        			if (cached && !(keepCached && activity.isTrackInUse(key))) {
	        				
	            			cacheService.setCached(key, false);
	            			
	            			changed = true;
	        			}
	        		}
	        	}
	        }
	        else {
	        	
	        	// If the service plays a different list, the comparison target is
	        	// AudioItem.empty(), and !samePlaylist then stops every PLAYING or STREAMING
	        	// entry.
	        	samePlaylist = activity.playlist.isSameList(activity.audioService.getPlaylist());
	
	        	currentItem = samePlaylist
							? activity.audioService.getCurrentItem()
							: AudioItem.empty();
	        	
	        	boolean currentTrack = false;
				
	    		for (int i = 0; i < count; i++) {
	    			
	    			if (isCancelled()) break;
	    			
	        		item = activity.playlist.getItem(i);
	        		
	        		if (item == null) continue;
	        		
	        		key = item.getKey();
	        		
	        		currentTrack = AudioItem.isSame(item, currentItem);
	        		
	        		if (cacheService.hasItem(key)) {

	    				CacheItem cacheItem = cacheService.getItem(key);
	    				
	        			cached = cacheItem.isCached();	
	        			
	        			if (cached && !(keepCached && activity.isTrackInUse(key))) {
	        				
	        				cacheService.setCached(key, false);
		        			changed = true;
	        			}
	        			
		        		CacheState itemStatus = cacheItem.getState();
		        		
		        		if (prefetchQueued && itemStatus == CacheState.QUEUED) {
		        			
		        			// A QUEUED entry downloads only with prefetch enabled, a cacheable
		        			// item and a track not in use, so a track in use is never restarted
		        			// here.
		        			if (item.isCacheable() && !activity.isTrackInUse(key)) {
		        				
		        				cacheService.startDownload(item.getKey(), false, false);
		        			}
		        		}
		        		else if ((itemStatus == CacheState.PLAYING 
		        				|| itemStatus == CacheState.STREAMING)
		        				&& (!samePlaylist || !currentTrack)) {

		        	        // Stale PLAYING or STREAMING marks on any row other than the service's
		        	        // current track of this list are reset to STOPPED.
		        	        cacheService.setStatus(key, CacheState.STOPPED);

		        	        changed = true;
		        		}
	        		}
	        		
	            	// Only the current track of the same list gets its state from the service:
	            	// STREAMING or PLAYING while playing, PAUSED when paused. This applies even
	            	// without a cache entry.
	            	if (samePlaylist && currentTrack) {
	            		
			        	if (activity.audioService.isPlaying()) {
			        		
			        		if (activity.audioService.isStreaming()) {
			        			
			        			cacheService.setStatus(key, CacheState.STREAMING);
			        			
			        			changed = true;
			        		}
			        		else {
			        		
				        		cacheService.setStatus(key, CacheState.PLAYING);
				        		
				        		changed = true;
			        		}
			        	}
			        	else if (activity.audioService.isPaused()) {

				        	cacheService.setStatus(key, CacheState.PAUSED);
				        		
				        	changed = true;
			        	}
	            	}
	        	}
	    	}
		}
		
		return new Boolean(changed);
	}
    
	@Override
    protected final void onCancelled() {
		
    }
	
	@Override
    protected final void onPostExecute(Boolean changed) {
		
		// The redraw is skipped after cancellation, whatever changed holds.
		if (!isCancelled()) {

			if (changed) {
				
				// The list adapter must be a BaseAdapter for this cast; null is tolerated.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	    		if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	}
}
