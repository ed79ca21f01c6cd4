/*
 * Runs a background pass that brings the cache service's entries for Audio140656's playlist in
 * line with the keep-cached preference and the audio service's playback state. It returns whether
 * any entry changed, and onPostExecute then refreshes the list adapter. The owner field is not set
 * by any constructor and must be assigned before execute.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask<Object,Void,Boolean> {
    Audio140656 owner;
@Override
    protected final Boolean doInBackground(Object... params) {
        // This becomes true once any cached flag or status is changed, and it drives the adapter
        // refresh.
        boolean dirty;
        if (owner.playlist!=null&&owner.audioCacheService!=null) {
                // Both preferences are read once per pass, not for each item.
                boolean keepCached                 = PlaybackPrefs.isKeepCachedEnabled();
                boolean preload                    = PlaybackPrefs.isDownloadQueuedEnabled();
                dirty = false;
                if (owner.audioService!=null) {
                        // The playing item counts only when the service is playing this same list;
                        // otherwise a placeholder from AudioItem.empty is used.
                        boolean currentPlaylist = owner.playlist.isSameList(owner.audioService.getPlaylist( ));
                        AudioItem playingItem   = currentPlaylist?owner.audioService.getCurrentItem( ): AudioItem.empty( );
                        int i = 0;
                        // The loop checks for cancellation before each item and stops early if
                        // cancelled.
                        for (int n = owner.playlist.size( ); i<n&&!isCancelled( ); ++i) {
                                AudioItem   item     = owner.playlist.getItem(i);
                                if (item!=null) {
                                        String itemKey    = item.getKey( );
                                        boolean playingIt = AudioItem.isSame(item, playingItem);
                                        if (owner.audioCacheService.hasItem(itemKey)) {
                                                CacheItem cacheItem = owner.audioCacheService.getItem(itemKey);
                                                if (cacheItem.isCached( )) {
                                                        // The cached flag is cleared unless keep-cached is
                                                        // on and the item is kept. With keep-cached off,
                                                        // every cached item in the playlist is cleared.
                                                        if (!keepCached||!Audio140656.isKeptCached(owner, itemKey)) {
                                                                owner.audioCacheService.setCached(itemKey, false);
                                                                dirty = true;
                                                            }
                                                    }
                                                CacheState currentState = cacheItem.getState( );
                                                // Queued items start downloading only when
                                                // preloading is on and the item is cacheable and not
                                                // a live stream.
                                                if (preload&&currentState==CacheState.QUEUED) {
                                                        if (item.isCacheable( )&&!item.getType( ).isLiveStream( )) {
                                                                owner.audioCacheService.startDownload(item.getKey( ), false, false);
                                                            }
                                                    } else if (currentState==CacheState.PLAYING||currentState==CacheState.STREAMING) {
                                                        // A PLAYING or STREAMING status left on an item that
                                                        // is not the one now playing is reset to STOPPED.
                                                        if (!currentPlaylist||!playingIt) {
                                                                owner.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                                                                dirty = true;
                                                            }
                                                    }
                                            }
                                        // The playing item's status is set even when the cache
                                        // service has no entry for its key. It becomes STREAMING
                                        // or PLAYING, or PAUSED, and stays unchanged when the
                                        // service is neither playing nor paused.
                                        if (currentPlaylist&&playingIt) {
                                                if (owner.audioService.isPlaying( )) {
                                                        if (owner.audioService.isStreaming( )) {
                                                                owner.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
                                                            } else {
                                                                owner.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
                                                            }
                                                        dirty = true;
                                                    } else if (owner.audioService.isPaused( )) {
                                                        owner.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                                                        dirty = true;
                                                    }
                                            }
                                    }
                            }
                    } else {
                        // With no audio service, only the cached-flag pass runs.
                        int i = 0;
                        for (int n = owner.playlist.size( ); i<n&&!isCancelled( ); ++i) {
                                AudioItem item = owner.playlist.getItem(i);
                                if (item!=null) {
                                        String itemKey = item.getKey( );
                                        if (owner.audioCacheService.hasItem(itemKey)&&owner.audioCacheService.getItem(itemKey).isCached( )) {
                                                if (!keepCached||!Audio140656.isKeptCached(owner, itemKey)) {
                                                        owner.audioCacheService.setCached(itemKey, false);
                                                        dirty = true;
                                                    }
                                            }
                                    }
                            }
                    }
            } else {
                if (owner.playlist!=null) {
                        AudioCacheService audioCacheService = owner.audioCacheService;
                    }
                // With no playlist or no cache service, nothing is touched and no refresh follows.
                dirty = false;
            }
        return new Boolean(dirty);
    }
@Override
    protected final void onPostExecute(Boolean result) {
        // The list is redrawn only for a pass that was not cancelled and changed something.
        if (!isCancelled( )&&result) {
                BaseAdapter adapter = (BaseAdapter)owner.getListAdapter( );
                if (adapter!=null) {
                        adapter.notifyDataSetChanged( );
                    }
            }
    }
/**
 * Cancellation needs no cleanup, since the refresh is simply skipped.
 */
@Override
    protected final void onCancelled() {}
}
