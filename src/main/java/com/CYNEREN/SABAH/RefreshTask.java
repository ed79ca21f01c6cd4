package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the owner's playlist in the background, matching each entry's cache record against the
 * settings and the audio service, then redraws the owner's list if anything changed. The loop
 * clears cached flags, starts queued downloads and fixes play states through owner.cacheService. A
 * Boolean result carries the outcome to onPostExecute. The owner field must be assigned before the
 * task is executed.
 */
final class RefreshTask extends AsyncTask {
    /**
     * Screen whose playlist, cache service, audio service and list adapter are read; it must not
     * be null when the task runs.
     */
    Audio140655 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // A missing playlist or cache service makes the task a no-op that reports no change.
        if (this.owner.playlist != null && this.owner.cacheService != null) {
            boolean isKeepCache = PlaybackPrefs.isKeepCachedEnabled();
            boolean isPrefetchEnabled = PlaybackPrefs.isDownloadQueuedEnabled();
            if (this.owner.audioService != null) {
                // Only when the service plays this very playlist is its current item used;
                // otherwise the empty item stands in and no entry counts as current.
                boolean isSameAs = this.owner.playlist.isSameList(this.owner.audioService.getPlaylist());
                AudioItem currentItem = isSameAs ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.owner.playlist.size();
                changed = false;
                // isCancelled is checked before every entry, so a cancelled task stops early with
                // its partial result.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getKey();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (this.owner.cacheService.hasItem(key)) {
                            CacheItem cacheItem = this.owner.cacheService.getItem(key);
                            // Cached entries lose the flag, except the owner's current item when
                            // keep-cache is enabled.
                            if (cacheItem.isCached() && (!isKeepCache || !Audio140655.isCurrentItem(this.owner, key))) {
                                this.owner.cacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With prefetch on, a queued, cacheable, non-live item starts
                            // downloading; queued entries are skipped for other items.
                            if (isPrefetchEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.owner.cacheService.startDownload(item.getKey(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isSameAs || !isCurrent)) {
                                this.owner.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current entry is marked STREAMING or PLAYING while it
                        // plays, PAUSED while paused, and kept otherwise.
                        if (isSameAs && isCurrent) {
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    this.owner.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.owner.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.owner.audioService.isPaused()) {
                                this.owner.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service: only the cached flags are reconciled.
                int size = this.owner.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getKey();
                        if (this.owner.cacheService.hasItem(key) && this.owner.cacheService.getItem(key).isCached() && (!isKeepCache || !Audio140655.isCurrentItem(this.owner, key))) {
                            this.owner.cacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Only a finished, uncancelled run that changed something refreshes the adapter.
        if (!isCancelled() && changed) {
            BaseAdapter baseAdapter = (BaseAdapter) this.owner.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
