/*
 * Reconciles each playlist item's cache-service entry with the preferences and with the playback
 * service, off the UI thread. doInBackground walks the playlist once: it clears cached flags,
 * starts queued downloads, sets stale PLAYING or STREAMING entries to STOPPED and copies the
 * service's live state onto the current item. It returns whether any entry changed. onPostExecute
 * then redraws the list on the UI thread, unless the task was cancelled.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async task to update cache status for all playlist items.
 */
final class CacheStatusTask3 extends AsyncTask {
    /**
     * Must be set before execute, because every step reads the playlist, both services and the
     * list adapter through it.
     */
    Audio140668 activity;

    final protected Object doInBackground(Object[] paramArrayOfObject) {
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile, so the result stays
        // false.
        if ((activity.playlist == null) || (activity.audioCacheService == null)) {
            if (activity.playlist != null) {
                AudioCacheService serviceRef = activity.audioCacheService;
            }
        } else {
            // Both preferences are read once per run, so a change made while the loop runs applies
            // only to the next run.
            boolean autoCache = PlaybackPrefs.isKeepCachedEnabled();
            boolean queueOnly = PlaybackPrefs.isDownloadQueuedEnabled();
            if (activity.audioService != null) {
                // Check if service is actually playing our playlist
                boolean serviceActive = activity.playlist.isSameList(activity.audioService.getPlaylist());
                // If the service plays another list, the placeholder from AudioItem.empty() stands
                // in for its current item.
                AudioItem serviceItem = (serviceActive) ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    // This check runs before each item, so cancelling stops the walk early;
                    // onPostExecute then skips the redraw even if some entries already changed.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String cacheKey = item.getKey();
                    boolean isCurrent = AudioItem.isSame(item, serviceItem);
                    if (activity.audioCacheService.hasItem(cacheKey)) {
                        CacheItem cache = activity.audioCacheService.getItem(cacheKey);
                        // A set cached flag is cleared unless keep-cached is on and
                        // isDifferentBadHtml holds for the key. For example, keep-cached on with
                        // isDifferentBadHtml true keeps the flag; keep-cached off clears it.
                        if (cache.isCached() && !(autoCache && activity.isDifferentBadHtml(cacheKey))) {
                            activity.audioCacheService.setCached(cacheKey, false);
                            changed = true;
                        }
                        CacheState state = cache.getState();
                        // Check queued auto-load
                        if (queueOnly && state == CacheState.QUEUED) {
                            // A queued item is downloaded only if it is cacheable and the activity
                            // does not see it as cached. Because of the else-if, a QUEUED entry
                            // never reaches the stop reset below.
                            if (item.isCacheable() && !activity.isCached(cacheKey)) {
                                activity.audioCacheService.startDownload(item.getKey(), false, false);
                            }
                        }
                        // Active states only apply if playing this item
                        else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                && (!serviceActive || !isCurrent)) {
                            // For example, an item left STREAMING while the service now plays a
                            // different list is set to STOPPED here.
                            activity.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Set streaming/playing/paused state from service if it reports this item
                    if (serviceActive && isCurrent) {
                        // This runs after the reset above, and even when the cache service has no
                        // entry for the key, so the service's live state wins for the current
                        // item. When the service is neither playing nor paused, no status is
                        // written.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // No playback service: only clear cached flags, don't touch cache states
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String cacheKey = item.getKey();
                    if (activity.audioCacheService.hasItem(cacheKey)) {
                        CacheItem cache = activity.audioCacheService.getItem(cacheKey);
                        if (cache.isCached() && !(autoCache && activity.isDifferentBadHtml(cacheKey))) {
                            activity.audioCacheService.setCached(cacheKey, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    final protected void onCancelled() {
    }

    final protected void onPostExecute(Object paramObject) {
        Boolean changedObj = (Boolean) paramObject;
        if (!isCancelled() && changedObj.booleanValue()) {
            // The cast expects the list adapter to be a BaseAdapter; a null adapter means there is
            // no list to refresh.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
