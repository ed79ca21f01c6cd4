package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and the playback service. The result true means an
 * entry changed and the list must be redrawn.
 */
final class Audio140753CacheRefreshTask extends AsyncTask<Object, Void, Boolean>
{
  Audio140753 audio;

  @Override
  protected final Boolean doInBackground(final Object... array) {
    // make sure we have a playlist and cache service
    if (audio.playlist == null || audio.cacheService == null) {
      // Without both playlist and cache service there is nothing to reconcile.
      return new Boolean(false);
    }
    
    // get prefs
    final boolean maxOfflineItemsValue = PlaybackPrefs.isKeepCachedEnabled();
    // The first flag gates the isCached check on cached entries. The second allows downloads of
    // queued items.
    final boolean maxOfflineAgeValue = PlaybackPrefs.isDownloadQueuedEnabled();
    
    // determine if we need to make changes
    boolean persists = false;
    
    // bound service
    if (audio.audioService != null) {
      final AudioService audioService = audio.audioService;
      // is the service playing this playlist
      final boolean playingThisPlaylist = audio.playlist.isSameList(audioService.getPlaylist());
      // When the service plays another playlist, the empty item makes no entry count as current.
      final AudioItem currentItem = playingThisPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
      
      
      // traverse playlist items
      final int count = audio.playlist.size();
      for (int i = 0; i < count; ++i) {
        // exit loop if canceled
        if (isCancelled()) {
          break;
        }
        
        // get item
        final AudioItem item = audio.playlist.getItem(i);
        if (item == null) {
          continue;
        }
        
        // get url only once
        final String url = item.getUri();
        
        // does this item match the service's current item
        final boolean isCurrent = AudioItem.isSame(item, currentItem);
        
        // check cache
        if (audio.cacheService.hasItem(url)) {
          // get cache item object
          final CacheItem cacheItem = audio.cacheService.getItem(url);
          // A cached entry is marked uncached unless the check is enabled and isCached accepts
          // its URL.
          if (cacheItem.isCached() && (!maxOfflineItemsValue || !Audio140753.isCached(audio, url))) {
            audio.cacheService.setCached(url, false);
            persists = true;
          }
          
          // switch on state
          final CacheState cacheState = cacheItem.getState();
          
          // A queued item is downloaded only when it is cacheable and not local.
          if (maxOfflineAgeValue && cacheState == CacheState.QUEUED) {
            if (item.isCacheable() && !item.isAsset()) {
              audio.cacheService.startDownload(item.getUri(), false, false);
            }
          }
          
          // a stale playing state is reset to stopped
          else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
            audio.cacheService.setStatus(url, CacheState.STOPPED);
            
            persists = true;
          }
        }
        
        // The current item's state follows the service: streaming, playing or paused. A stopped
        // service leaves it as it is.
        if (playingThisPlaylist && isCurrent) {
          if (audio.audioService.isPlaying()) {
            if (audio.audioService.isStreaming()) {
              audio.cacheService.setStatus(url, CacheState.STREAMING);
              
              persists = true;
            }
            
            else {
              audio.cacheService.setStatus(url, CacheState.PLAYING);
              
              persists = true;
            }
          }
          
          else if (audio.audioService.isPaused()) {
            audio.cacheService.setStatus(url, CacheState.PAUSED);
            
            persists = true;
          }
        }
      }
      
    }
    
    // no audio service
    else {
      // traverse playlist items
      int count = audio.playlist.size();
      
      // Without a service, only the cached flag is reconciled. Playback states stay untouched.
      for (int i = 0; i < count; ++i) {
        // exit loop if canceled
        if (isCancelled()) {
          break;
        }
        
        // get item
        final AudioItem item = audio.playlist.getItem(i);
        if (item == null) {
          continue;
        }
        
        final String url = item.getUri();
        
        // check cache
        if (audio.cacheService.hasItem(url) && audio.cacheService.getItem(url).isCached() && (!maxOfflineItemsValue || !Audio140753.isCached(audio, url))) {
          audio.cacheService.setCached(url, false);
          persists = true;
        }
      }
    }
    
    return new Boolean(persists);
  }
  
  @Override
  protected final void onPostExecute(final Boolean b) {
  	 // The list is redrawn only when the task was not cancelled and an entry changed.
  	 if (!isCancelled() && b) {
       final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
       if (adapter != null) {
         adapter.notifyDataSetChanged();
       }
     }
  }

  @Override
  protected final void onCancelled() {
  }
}
