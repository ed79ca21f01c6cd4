/*
 * Runs off the UI thread to bring the cache service's per-track flags and states in line with the
 * activity's playlist and the player service, and returns whether anything changed. onPostExecute
 * then tells the list adapter to redraw. The activity field is read without a null check, so it
 * must be set before execute. With no player service, only stale cached flags are cleared.
 * Otherwise queued tracks may start downloading, stale PLAYING or STREAMING states become STOPPED,
 * and the current track's state is copied from the player.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Task to refresh the playlist when cached tracks are removed
final class CacheRefreshTaskVariant extends AsyncTask<Object, String, Object> {

	/**
	 * Set by whoever creates the task, since no constructor assigns it.
	 */
	Audio140756 activity;
	
    @Override
    protected final Object doInBackground(Object...params) { 	
        Boolean refresh = false;
        
        // If either reference is missing, the task ends at once with false, so no redraw follows.
        if ((activity.playlist == null) || (activity.audioCacheService == null))
            return new Boolean(refresh);
        
		// Both preferences are read once per run, so a change made during the loop takes effect
		// only on the next task.
		boolean isPreload = PlaybackPrefs.isKeepCachedEnabled();
		boolean isQueue = PlaybackPrefs.isDownloadQueuedEnabled();

        // Loop through all playlist items and check if reporting cached
        // but if preload (cache all) is being used, keep the cache status of tracks still needed

        // Without the player service only the cache status is checked
        if (activity.audioService == null) {
            int size = activity.playlist.size();

            for (int i=0; i<size && !isCancelled(); i++) {
            	AudioItem item = activity.playlist.getItem(i);

            	if (item == null)
            		continue;

            	String file = item.getUri();

            	// The cached flag is cleared unless preload is on and isCached still wants
            	// the track.
            	if (activity.audioCacheService.hasItem(file) && activity.audioCacheService.getItem(file).isCached()
            			&& (!isPreload || !activity.isCached(file))) {
            		activity.audioCacheService.setCached(file,false);
            		refresh = true;
            	}
            }
            return new Boolean(refresh);
        }

        // Check if current item is playing, so we can reliably change status
        boolean samePlaylist = activity.playlist.isSameList(activity.audioService.getPlaylist());
        AudioItem currentItem;
        // currentItem comes from the service only when both hold the same list; otherwise
        // AudioItem.empty() is compared instead.
        if (samePlaylist) {
            currentItem = activity.audioService.getCurrentItem();
        } else {
        	currentItem = AudioItem.empty();
        }
  
        int size = activity.playlist.size();
        
        // Cancellation is checked before each item, so a cancelled run stops between items and
        // returns what it has so far.
        for (int i=0; i<size && !isCancelled(); i++) {
        	AudioItem item = activity.playlist.getItem(i);
        	
        	if (item == null)
        		continue;
        	
        	String file = item.getUri();
        	
        	// isCurrent drives both the STOPPED reset below and the final state update after the
        	// cache block.
        	boolean isCurrent = AudioItem.isSame(item, currentItem);
        	
        	if (activity.audioCacheService.hasItem(file)) {
            	CacheItem temp = activity.audioCacheService.getItem(file);
            	// Example: with preload off, any cached flag is cleared; with preload on and
            	// activity.isCached(file) true, the flag is kept.
            	if (temp.isCached() && (!isPreload || !activity.isCached(file))) {
            		activity.audioCacheService.setCached(file,false);
            		refresh = true;
            	}
            	
            	CacheState status = temp.getState();
            	
            	// The QUEUED branch and the PLAYING/STREAMING branch exclude each other, so a
            	// queued track is never reset to STOPPED here.
            	if (isQueue && (status == CacheState.QUEUED)) {
                    // Download track for cache if it isn't already cached
		            if (!item.isAsset()) {
		            	// A download starts only for a queued, non-asset item that is not yet
		            	// cached.
		            	if (!temp.isCached()) {
		            		activity.audioCacheService.startDownload(item.getUri(),false,false);

		            	}
		            	
		            }

	            }
            	else if (((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
            			&& (!samePlaylist || !isCurrent)) {
            		// A track marked playing or streaming that is not the service's current one,
            		// or that sits in a different list, drops to STOPPED.
            		activity.audioCacheService.setStatus(file, CacheState.STOPPED);
            		refresh = true;
            	}
            	
            	
            }         
            
            
            
            // This runs even when the cache holds no entry for the file. The current track becomes
            // STREAMING or PLAYING while playing and PAUSED while paused; otherwise its state is
            // left as it is.
            if (samePlaylist && isCurrent) {
                if (activity.audioService.isPlaying()) {
                	if (activity.audioService.isStreaming()) {
                		activity.audioCacheService.setStatus(file, CacheState.STREAMING);
                		refresh = true;
                	} else {
                		activity.audioCacheService.setStatus(file, CacheState.PLAYING);
                		refresh = true;
                	}
                }
                else if (activity.audioService.isPaused()) {
                	activity.audioCacheService.setStatus(file, CacheState.PAUSED);
                	refresh = true;
                }
            }
        }
        return new Boolean(refresh);    	
    }  
    
    /**
     * Runs on the UI thread. AsyncTask calls onCancelled instead of this after a cancel.
     */
    protected final void onPostExecute(Object resultObject) {
    	Boolean result = (Boolean)resultObject;
    	
    	// A redraw happens only when the task was not cancelled and at least one entry changed.
    	if (!isCancelled() && result) {
        	// The list adapter is cast to BaseAdapter; a null adapter is skipped.
        	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            
            if (adapter != null)
                adapter.notifyDataSetChanged();
    	}
    }

	/**
	 * Cancellation needs no extra step, as no redraw is pending at that point.
	 */
	@Override
	protected final void onCancelled() {
		
	}

}
