/*
 * Brings the cache entries of the activity's playlist into line with the service on a background
 * thread: it clears cached flags, starts queued downloads, stops stale play states and marks the
 * current item. The Boolean result records whether anything was written. onPostExecute uses it to
 * redraw the adapter only when needed. Without a playlist or cache service, the run returns false.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist in line with the playback state;
 * the result tells whether the list needs to be redrawn.
 */
final class Audio140761CacheRefreshTask extends AsyncTask {
    /**
     * Not assigned in this class; doInBackground and onPostExecute dereference it, so it must be
     * set before execute.
     */
    Audio140761 audio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Unboxes the Boolean from doInBackground; a run that wrote nothing, or a null adapter,
        // leaves the list as it is.
        boolean changed = ((Boolean)result).booleanValue();
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed = false;
        if (audio.playlist != null && audio.audioCacheService != null) {
            // Both preferences are read once, at the start of the run.
            boolean keepCached = PlaybackPrefs.isKeepCachedEnabled();
            boolean startDownloads = PlaybackPrefs.isDownloadQueuedEnabled();
            if (audio.audioService != null) {
                // When the lists differ, current is irrelevant: both status branches below test
                // playable first.
                boolean playable = audio.playlist.isSameList(audio.audioService.getPlaylist());
                com.CYNEREN.SABAH.AudioItem currentItem = playable ? audio.audioService.getCurrentItem() : com.CYNEREN.SABAH.AudioItem.empty();
                int size = audio.playlist.size();
                // Checked before each item, so a cancel can leave the playlist partly rewritten.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    com.CYNEREN.SABAH.AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getKey();
                        boolean current = AudioItem.isSame(item, currentItem);
                        // Items with no cache entry still get the current-item status below.
                        if (audio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                // With keepCached set, entries for which isCached is true keep
                                // their flag. All others are uncached.
                                boolean protectedEntry = keepCached && audio.isCached(key);
                                if (!protectedEntry) {
                                    audio.audioCacheService.setCached(key, false);
                                    changed = true;
                                }
                            }
                            com.CYNEREN.SABAH.CacheState state = cacheItem.getState();
                            // Starting a queued download does not set changed, so it causes no
                            // redraw by itself.
                            if (startDownloads && state == com.CYNEREN.SABAH.CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.isAsset()) {
                                        audio.audioCacheService.startDownload(item.getKey(), false, false);
                                    }
                                }
                            } else if ((state == com.CYNEREN.SABAH.CacheState.PLAYING || state == com.CYNEREN.SABAH.CacheState.STREAMING) && (!playable || !current)) {
                                // Example: if item 3 is still STREAMING while the service plays
                                // item 1, item 3 becomes STOPPED.
                                audio.audioCacheService.setStatus(key, com.CYNEREN.SABAH.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Writes STREAMING, PLAYING or PAUSED for the current item even without a
                        // cache entry; any other player state writes nothing.
                        if (playable && current) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(key, com.CYNEREN.SABAH.CacheState.STREAMING);
                                } else {
                                    audio.audioCacheService.setStatus(key, com.CYNEREN.SABAH.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(key, com.CYNEREN.SABAH.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service: only cached flags are cleared.
                int size = audio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    com.CYNEREN.SABAH.AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getKey();
                        if (audio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                boolean protectedEntry = keepCached && audio.isCached(key);
                                if (!protectedEntry) {
                                    audio.audioCacheService.setCached(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }
}
