/*
 * Reconciles each cache-service record for Audio140669's playlist with the settings and with
 * playback. It clears cached flags, starts downloads for queued items, and sets PLAYING,
 * STREAMING, PAUSED or STOPPED from the audio service's state. doInBackground returns whether any
 * record changed, and onPostExecute then refreshes the list adapter on the UI thread. There is no
 * constructor, so the audio field must be assigned before the task runs.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async task to refresh cache state for visible items
 */
final class CacheRefreshTask4 extends AsyncTask {
    /**
     * Set by the caller before execution; read on the worker thread in doInBackground and on the
     * UI thread in onPostExecute.
     */
    Audio140669 audio;

    // Background task - check cache state on cache service
    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;

        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change.
        if (audio.playlist == null || audio.cacheService == null) {
            return new Boolean(false);
        }

        // Synchronize with service state
        boolean keepCacheOnStop = PlaybackPrefs.isKeepCachedEnabled();
        // Both preferences are read once, so every item in one pass is judged by the same
        // settings.
        boolean cacheOnAdd = PlaybackPrefs.isDownloadQueuedEnabled();
        if (audio.audioService != null) {
            // When the lists differ, serviceItem is AudioItem.empty(), so isSame below still
            // receives a non-null item.
            boolean serviceUsingPlaylist = audio.playlist.isSameList(
                    audio.audioService.getPlaylist());

            AudioItem serviceItem = serviceUsingPlaylist ?
                audio.audioService.getCurrentItem() : AudioItem.empty();

            int count = audio.playlist.size();
            for (int i = 0; i < count; i++) {
                // Checked per item so a cancel stops the loop early; changes already made stay in
                // place.
                if (isCancelled()) {
                    break;
                }

                AudioItem item = audio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String itemUrl = item.getKey();
                boolean isServiceItem =
                    AudioItem.isSame(item, serviceItem);

                if (audio.cacheService.hasItem(itemUrl)) {
                    CacheItem cacheItem =
                        audio.cacheService.getItem(itemUrl);

                    // Uncache cached items unless the keep-cache setting
                    // applies to this one
                    if (cacheItem.isCached()) {
                        // The cached flag is kept only when keepCacheOnStop is on and isNewBadHtml
                        // is true. For example, with keepCacheOnStop off, every cached item is
                        // cleared and changed is set.
                        if (!keepCacheOnStop
                                || !audio.isNewBadHtml(itemUrl)) {
                            audio.cacheService.setCached(itemUrl, false);
                            changed = true;
                        }
                    }

                    // Check if queued items should be downloaded
                    CacheState state = cacheItem.getState();

                    // With cacheOnAdd on, a QUEUED item starts downloading only if it is cacheable
                    // and isNewBadHtml is false; the else below means a QUEUED item never gets the
                    // STOPPED reset.
                    if (cacheOnAdd && state == CacheState.QUEUED) {
                        if (item.isCacheable()
                                && !audio.isNewBadHtml(itemUrl)) {
                            audio.cacheService.startDownload(item.getKey(),
                                    false, false);
                        }
                    }

                    // Otherwise check if service or download overrode
                    else if (state == CacheState.PLAYING
                            || state == CacheState.STREAMING) {

                        // A PLAYING or STREAMING record for anything the service is not currently
                        // playing from this list is reset to STOPPED.
                        if (!serviceUsingPlaylist || !isServiceItem) {
                            audio.cacheService.setStatus(
                                        itemUrl,
                                        CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // This runs whether or not the item had a cache record, so the active item gets
                // the service's state: STREAMING takes precedence over PLAYING, PAUSED applies
                // when paused, and the status is left unchanged when the service is neither
                // playing nor paused.
                if (serviceUsingPlaylist && isServiceItem) {
                    if (audio.audioService.isPlaying()) {
                        if (audio.audioService.isStreaming()) {
                            audio.cacheService.setStatus(
                                        itemUrl,
                                        CacheState.STREAMING);
                            changed = true;
                        }
                        else {
                            audio.cacheService.setStatus(
                                        itemUrl,
                                        CacheState.PLAYING);
                            changed = true;
                        }
                    }
                    else if (audio.audioService.isPaused()) {
                        audio.cacheService.setStatus(
                                    itemUrl,
                                    CacheState.PAUSED);
                            changed = true;
                    }
                }
            }
        }

        else {
            // With no audio service, only cached flags are reconciled; statuses and downloads are
            // left alone.
            int count = audio.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = audio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String itemUrl = item.getKey();

                // Uncache cached items unless the keep-cache setting
                // applies to this one
                if (audio.cacheService.hasItem(itemUrl)) {
                    CacheItem cacheItem =
                        audio.cacheService.getItem(itemUrl);

                    if (cacheItem.isCached()) {
                        if (!keepCacheOnStop
                                || !audio.isNewBadHtml(itemUrl)) {
                            audio.cacheService.setCached(itemUrl, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    // UI thread task - update list if there were any changes to cache item
    @Override
    protected final void onPostExecute(Object result2) {
        // Background task returns boolean indicating updated items
        Boolean result = (Boolean) result2;
        // A cancelled task refreshes nothing.
        if (!isCancelled()) {
            // Unboxing cannot hit null, since every path in doInBackground returns a new Boolean.
            if (result) {
                BaseAdapter adapter3 =
                        (BaseAdapter) audio.getListAdapter();
                if (adapter3 != null) {
                    adapter3.notifyDataSetChanged();
                }
            }
        }
    }

    // UI thread task - nothing to do here
    @Override
    protected final void onCancelled() {
    }
}
