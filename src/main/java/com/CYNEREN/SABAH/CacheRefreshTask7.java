/*
 * Brings the cache service's per-item records in line with the Audio140765 playlist on a
 * background thread, and redraws the list afterwards only if a record changed. With a playback
 * service present, it also sets each record's play state from what the service reports, and starts
 * downloads for queued items when the offline preference is on. Without a playback service, it
 * only clears stale cached flags. No constructor sets the audio field, so it must be assigned
 * before execute.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask<Object, Object, Object> {
    Audio140765 audio;

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground(Object... params) {
        boolean changed = false;

        // With no playlist or no cache service there is nothing to compare, and the false result
        // makes onPostExecute skip the redraw.
        if (audio.playlist == null || audio.cacheService == null) {
            return new Boolean(false);
        }

        // Both preferences are read once per run, so every item in the pass sees the same
        // settings.
        boolean cachingEnabled = PlaybackPrefs.isKeepCachedEnabled();
        boolean useOffline = PlaybackPrefs.isDownloadQueuedEnabled();

        if (audio.audioService != null) {
            // Full refresh logic
            boolean isLinked = audio.playlist.isSameList(audio.audioService.getPlaylist());
            // The service's current item only counts when the service holds this same list.
            // Otherwise the comparison runs against AudioItem.empty(), and the stale-state check
            // below also tests isLinked, so every row is treated as not playing.
            AudioItem playingItem = isLinked ? audio.audioService.getCurrentItem() : AudioItem.empty();
            int itemCount = audio.playlist.size();
            // isCancelled is checked before each item, so a cancel stops the pass between items
            // rather than at the end.
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item == null) continue;

                String id = item.getKey();
                boolean isPlayingThis = AudioItem.isSame(item, playingItem);
                boolean inDownloadList = audio.cacheService.hasItem(id);

                if (inDownloadList) {
                    CacheItem cached = audio.cacheService.getItem(id);
                    // The cached flag is cleared unless caching is enabled and the cached file of
                    // this id exists.
                    if (cached.isCached() && !(cachingEnabled && audio.isCached(id))) {
                        audio.cacheService.setCached(id, false);
                        changed = true;
                    }

                    // A QUEUED record starts a download when offline use is on, unless the item is
                    // an asset or its file is already cached. When offline use is off, a queued
                    // record is left as is.
                    CacheState state = cached.getState();
                    if (useOffline && state == CacheState.QUEUED) {
                        if (!item.isAsset() && !audio.isCached(id)) {
                            audio.cacheService.startDownload(item.getKey(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isLinked || !isPlayingThis)) {
                        // A record still marked PLAYING or STREAMING is reset to STOPPED when the
                        // service is on another list or another item.
                        audio.cacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                    }
                }

                // Only the row the service is on gets a live state: STREAMING or PLAYING while the
                // service plays, PAUSED while it is paused. In any other service state the record
                // keeps its state.
                if (isLinked && isPlayingThis) {
                    if (audio.audioService.isPlaying()) {
                        if (audio.audioService.isStreaming()) {
                            audio.cacheService.setStatus(id, CacheState.STREAMING);
                            changed = true;
                        } else {
                            audio.cacheService.setStatus(id, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (audio.audioService.isPaused()) {
                        audio.cacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Simplified refresh logic
            int itemCount = audio.playlist.size();
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item == null) continue;

                String id = item.getKey();
                // Items without a record are skipped. This path never changes play states or
                // starts downloads.
                if (!audio.cacheService.hasItem(id)) continue;

                CacheItem cached = audio.cacheService.getItem(id);
                if (cached.isCached() && !(cachingEnabled && audio.isCached(id))) {
                    audio.cacheService.setCached(id, false);
                    changed = true;
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task, or a pass that changed nothing, leaves the list as drawn.
        if (isCancelled() || !changed) {
            return;
        }

        // The adapter may be null when no list is attached; the redraw is then skipped.
        BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
