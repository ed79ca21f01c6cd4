package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that synchronizes cache state with playback state.
 * Returns a Boolean indicating whether any cache changes occurred.
 */
final class CacheSyncTask6 extends AsyncTask {
    /** Reference to parent Audio140671 activity */
    Audio140671 activity;
    
    /**
     * Constructor for CacheSyncTask6.
     */
    CacheSyncTask6() {
        super();
    }
    
    /**
     * Performs cache synchronization in background thread.
     * Updates cache entries based on current playback state and preferences.
     *
     * @param params Unused parameters
     * @return Boolean indicating whether any cache changes occurred
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        
        // Without a playlist or a cache service nothing is touched and the result is false, so
        // onPostExecute skips the refresh.
        if(this.activity.playlist != null && this.activity.cacheService != null) {
            // Caching preferences
            boolean cachingEnabled = PlaybackPrefs.isKeepCachedEnabled();
            boolean queueDownloadEnabled = PlaybackPrefs.isDownloadQueuedEnabled();
            
            if(this.activity.audioService != null) {
                // Playback service is connected - sync cache with playback state
                boolean samePlaylist = this.activity.playlist.isSameList(this.activity.audioService.getPlaylist());
                // When the service plays a different playlist, an empty item is used as current,
                // so no entry here matches it.
                AudioItem current = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                
                // Iterate through all items in playlist
                for(int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getKey();
                        boolean isCurrent = AudioItem.isSame(item, current);
                        
                        if(this.activity.cacheService.hasItem(id)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(id);
                            
                            // Clean up cached items not allowed by preferences
                            if(cacheItem.isCached()) {
                                // A cached entry stays cached only while caching is enabled and
                                // its copy exists. Otherwise its cached flag is
                                // cleared.
                                boolean keep = cachingEnabled && this.activity.isCached(id);
                                if(!keep) {
                                    this.activity.cacheService.setCached(id, false);
                                    changed = true;
                                }
                            }
                            
                            CacheState state = cacheItem.getState();
                            
                            // With queue download on, a queued entry is only sent for download.
                            // Local or non-downloadable items stay queued, and starting a download
                            // does not set changed.
                            if(queueDownloadEnabled && state == CacheState.QUEUED) {
                                // Start caching queued items
                                if(item.isCacheable() && !item.isAsset()) {
                                    this.activity.cacheService.startDownload(item.getKey(), false, false);
                                }
                            } else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Stop incorrect playing/streaming states
                                if(!samePlaylist || !isCurrent) {
                                    this.activity.cacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        
                        // Update states for currently playing track
                        if(samePlaylist && isCurrent) {
                            if(this.activity.audioService.isPlaying()) {
                                if(this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Playback service not bound - just clean up cache
                int count = this.activity.playlist.size();
                changed = false;
                
                // Iterate through all items in playlist
                for(int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getKey();
                        
                        if(this.activity.cacheService.hasItem(id)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(id);
                            if(cacheItem.isCached()) {
                                boolean keep = cachingEnabled && this.activity.isCached(id);
                                if(!keep) {
                                    this.activity.cacheService.setCached(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // No playlist or caching service available
            if(this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
            
            changed = false;
        }
        
        return new Boolean(changed);
    }
    
    /**
     * Called when synchronization is cancelled.
     */
    @Override
    protected final void onCancelled() {
    }
    
    /**
     * Called when synchronization completes.
     * Refreshes the list when changes occurred.
     *
     * @param result Boolean indicating whether cache changes occurred
     */
    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread. A cancelled task or a pass with no changes skips the refresh, and
        // a missing adapter is tolerated.
        Boolean changed = (Boolean)result;
        
        if(!this.isCancelled() && changed.booleanValue()) {
            // Cache changes occurred - refresh list if it exists
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
