/*
 * Walks the owner's playlist in the background, reconciling each entry's cache record with the
 * settings and with what the audio service is playing, then redraws the owner's list if any record
 * changed. doInBackground compares the playlist with owner.audioCacheService and, when present,
 * owner.audioService. It clears cached flags, starts queued downloads and resets play states. It
 * returns a Boolean that onPostExecute reads on completion. The owner field must be assigned
 * before the task is executed.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class BackgroundTask extends AsyncTask {
    /**
     * Screen whose playlist, services and list adapter the task reads; doInBackground dereferences
     * it at once, so it cannot be null.
     */
    Audio140654 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change.
        if (this.owner.playlist != null && this.owner.audioCacheService != null) {
            boolean isKeepCache = PlaybackPrefs.isKeepCachedEnabled();
            boolean isPrefetchEnabled = PlaybackPrefs.isDownloadQueuedEnabled();
            if (this.owner.audioService != null) {
                // Play states are applied only when the service holds this same playlist;
                // otherwise currentItem is the empty item and the current-entry branch below never
                // runs.
                boolean isSameAs = this.owner.playlist.isSameList(this.owner.audioService.getPlaylist());
                AudioItem currentItem = isSameAs ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.owner.playlist.size();
                changed = false;
                // Checking isCancelled per entry lets cancel() stop the walk between items;
                // whatever changed so far is still returned.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getKey();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (this.owner.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = this.owner.audioCacheService.getItem(key);
                            // The cached flag is dropped unless keep-cache is on and the owner
                            // reports this key as its current item.
                            if (cacheItem.isCached() && (!isKeepCache || !Audio140654.isCurrentItem(this.owner, key))) {
                                this.owner.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry starts a download only with prefetch on, a cacheable
                            // item and no live stream; any other state falls to the else branch.
                            if (isPrefetchEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.owner.audioCacheService.startDownload(item.getKey(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isSameAs || !isCurrent)) {
                                this.owner.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current entry mirrors the service: STREAMING or PLAYING while
                        // playing, PAUSED when paused, untouched when neither.
                        if (isSameAs && isCurrent) {
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    this.owner.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.owner.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.owner.audioService.isPaused()) {
                                this.owner.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only cached flags are cleared and play states are left as
                // they are.
                int size = this.owner.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getKey();
                        if (this.owner.audioCacheService.hasItem(key) && this.owner.audioCacheService.getItem(key).isCached() && (!isKeepCache || !Audio140654.isCurrentItem(this.owner, key))) {
                            this.owner.audioCacheService.setCached(key, false);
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
        // A cancelled task or an unchanged result leaves the list as drawn.
        if (!isCancelled() && changed) {
            BaseAdapter baseAdapter = (BaseAdapter) this.owner.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
