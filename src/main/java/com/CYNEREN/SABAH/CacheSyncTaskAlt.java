/*
 * Reconciles cache-service entries with the playlist and the playback state on a background
 * thread, then refreshes the list adapter on the UI thread only when something changed.
 * doInBackground walks each playlist item in order: it clears the cached flag where caching is off
 * or hasCachedFile rejects the id, starts downloads for queued items, marks leftover PLAYING or
 * STREAMING entries as STOPPED, and writes the current item's status from the audio service. The
 * activity field has to be set before execute, because each method reads it.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask {
    /**
     * No constructor argument fills this, so the caller assigns it after construction.
     */
    Audio140751 activity;

    CacheSyncTaskAlt() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean bool = (Boolean) result;
        // A cancelled task skips the refresh even if it changed entries, and a run with no changes
        // avoids a needless redraw.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.cacheService;
            }
            changed = false;
        } else {
            boolean cachingEnabled = PlaybackPrefs.isKeepCachedEnabled();
            boolean queueDownloadEnabled = PlaybackPrefs.isDownloadQueuedEnabled();
            // While the audio service is bound, playback state also drives entry status; without
            // it only the cached flags are checked, in the branch further down.
            if (this.activity.audioService != null) {
                // The service's current item is used only when the service holds this same list;
                // otherwise isCurrent is compared against AudioItem.empty().
                boolean samePlaylist = this.activity.playlist.isSameList(this.activity.audioService.getPlaylist());
                AudioItem current = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items; changes already made to the cache service remain.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getKey();
                        boolean isCurrent = AudioItem.isSame(item, current);
                        if (this.activity.cacheService.hasItem(id)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(id);
                            // A cached entry stays cached only while caching is on and hasCachedFile
                            // accepts its id.
                            if (cacheItem.isCached() && (!cachingEnabled || !Audio140751.hasCachedFile(this.activity, id))) {
                                this.activity.cacheService.setCached(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item is downloaded only when the preference allows it and
                            // the item is cacheable and not an asset; every other case goes on to
                            // the check for a stale playing or streaming state.
                            if (!queueDownloadEnabled || state != CacheState.QUEUED) {
                                // Example: an entry still marked PLAYING from an earlier track
                                // that is no longer current is set to STOPPED.
                                if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    this.activity.cacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            } else if (item.isCacheable() && !item.isAsset()) {
                                this.activity.cacheService.startDownload(item.getKey(), false, false);
                            }
                        }
                        // This runs even when hasItem returned false, so the current item's status
                        // is written either way; a current item that is neither playing nor paused
                        // gets no update.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound audio service no status is touched, and only the cached-flag
                // rule runs.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getKey();
                        if (this.activity.cacheService.hasItem(id)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(id);
                            if (cacheItem.isCached() && (!cachingEnabled || !Audio140751.hasCachedFile(this.activity, id))) {
                                this.activity.cacheService.setCached(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }
}
