/*
 * Runs on a worker thread and lines up the cache service's records with the playlist of an
 * Audio140756, then refreshes the list on the UI thread only if a record changed. With a playback
 * service it clears stale cached flags, starts queued downloads, and marks a stale playing or
 * streaming entry as stopped. It then gives the service's current item its live state. Without a
 * playback service only the cached flags are cleaned.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Syncs the cache states of the playlist's items on a worker thread, then notifies the adapter. */
final class CacheCheckTask extends AsyncTask {

    Audio140756 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        // In this branch the returned expression is always false, so onPostExecute leaves the
        // adapter alone.
        if (activity.playlist == null || activity.audioCacheService == null) {
            return Boolean.valueOf(activity.playlist != null && activity.audioCacheService != null);
        }
        
        // Both preferences are read once up front, so every item in one pass is judged by the same
        // settings.
        final boolean preloadDesired = PlaybackPrefs.isKeepCachedEnabled();
        final boolean cachingAllowed = PlaybackPrefs.isCacheEnabled();
        boolean changed = false;
        
        if (activity.audioService != null) {
            final boolean serviceListMatches = activity.playlist.isSameList(activity.audioService.getPlaylist());
            // When the service plays another list, AudioItem.empty() stands in as the current
            // item, so no item here counts as current.
            final AudioItem serviceCurrent = serviceListMatches
                    ? activity.audioService.getCurrentItem()
                    : AudioItem.empty();
            
            // The loop checks isCancelled before each item, so a cancel stops it partway and the
            // remaining items are left as they were.
            for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); i++) {
                final AudioItem item = activity.playlist.getItem(i);
                if (item == null) continue;
                final String key = item.getKey();
                final boolean isCurrent = AudioItem.isSame(item, serviceCurrent);
                
                if (activity.audioCacheService.hasItem(key)) {
                    final CacheItem cur = activity.audioCacheService.getItem(key);
                    if (cur.isCached()) {
                        // The cached flag stays set only when keep-cached is on and the activity
                        // still reports the key as cached; otherwise it is cleared.
                        final boolean pin = preloadDesired && activity.isCached(key);
                        if (!pin) {
                            activity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                    final CacheState state = cur.getState();
                    // Queued items start a download only when caching is enabled and the item is
                    // cacheable and not an asset; this does not set changed.
                    if (cachingAllowed && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.isAsset()) {
                            activity.audioCacheService.startDownload(item.getKey(), false, false);
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // A playing or streaming state left on an item that is no longer current
                        // is reset to STOPPED.
                        if (!serviceListMatches || !isCurrent) {
                            activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                
                // This runs outside the hasItem check, so the current item gets a status even if
                // the cache service had no record of it. This also runs after the stale-state
                // reset, so the current item ends with its live state.
                if (serviceListMatches && isCurrent) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                        } else {
                            activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                        }
                        changed = true;
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
            
        } else {
            // Without a playback service, no item can be current, so only the cached-flag cleanup
            // runs.
            for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); i++) {
                final AudioItem item = activity.playlist.getItem(i);
                if (item == null) continue;
                final String key = item.getKey();
                if (activity.audioCacheService.hasItem(key)) {
                    final CacheItem cur = activity.audioCacheService.getItem(key);
                    if (cur.isCached()) {
                        final boolean pin = preloadDesired && activity.isCached(key);
                        if (!pin) {
                            activity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(changed);
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        final boolean changed = ((Boolean) result).booleanValue();
        // A task cancelled after finishing its work still skips the refresh.
        if (!isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
