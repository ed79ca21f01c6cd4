/*
 * Runs in the background and brings each playlist item's record in the cache service into line
 * with the caching preferences and with what the audio service is playing. It returns whether any
 * record changed. onPostExecute runs on the UI thread and refreshes the list adapter only when
 * something changed and the task was not cancelled. The audio field must be assigned before
 * execute, because doInBackground reads it first. Nothing happens without both a playlist and a
 * cache service.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with playback; yields whether anything changed.
final class PlayerCacheRefreshTask extends AsyncTask {
    Audio140762 audio;

    @Override
    protected final Object doInBackground(Object[] unused) {
        boolean changed = false;

        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean cachingEnabled = PlaybackPrefs.isKeepCachedEnabled();
            boolean autoCacheEnabled = PlaybackPrefs.isDownloadQueuedEnabled();

            if (audio.audioService != null) {
                // When the service plays a different list, currentItem is AudioItem.empty(), and
                // the later status checks also require playlistMatches.
                boolean playlistMatches = audio.playlist.isSameList(audio.audioService.getPlaylist());
                AudioItem currentItem = playlistMatches ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = audio.playlist.size();

                // isCancelled is checked for each item, so a cancel stops the pass partway through
                // the list.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);

                    if (item != null) {
                        String path = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);

                        // Items without a cache record skip this cleanup but can still get a
                        // playback status further down.
                        if (audio.audioCacheService.hasItem(path)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(path);

                            // The cached flag is cleared when the keep-cached preference is off or
                            // the screen's isCached check fails for this path.
                            if (cacheItem.isCached() && (!cachingEnabled || !audio.isCached(path))) {
                                audio.audioCacheService.setCached(path, false);
                                changed = true;
                            }

                            CacheState cacheState = cacheItem.getState();

                            // A queued item is downloaded only when the auto-download preference
                            // is on and the item is cacheable and not an asset. A PLAYING or
                            // STREAMING record that is not the current item of the matching list
                            // becomes STOPPED.
                            if (autoCacheEnabled && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    audio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!playlistMatches || !isCurrent)) {
                                audio.audioCacheService.setStatus(path, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item's status follows the service: streaming, playing or
                        // paused. A stopped player leaves it unchanged. These updates mark a
                        // change on every run while playing or paused, so the adapter refreshes
                        // each time.
                        if (playlistMatches && isCurrent) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(path, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setStatus(path, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(path, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the cached-flag cleanup runs.
                int itemCount = audio.playlist.size();

                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);

                    if (item != null) {
                        String path = item.getUri();

                        if (audio.audioCacheService.hasItem(path)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(path);

                            if (cacheItem.isCached() && (!cachingEnabled || !audio.isCached(path))) {
                                audio.audioCacheService.setCached(path, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService service = audio.audioCacheService;
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean) result).booleanValue();

        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
