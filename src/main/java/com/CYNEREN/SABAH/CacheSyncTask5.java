/*
 * Reconciles each cache-service record for Audio140670's playlist, keyed by getUri. It clears
 * cached flags, starts downloads for queued items, and copies playback state from the audio
 * service. doInBackground returns a Boolean change flag, and onPostExecute refreshes the adapter
 * only when that flag is true and the task was not cancelled. There is no constructor, so the
 * audio field must be assigned before execution.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Asynchronously refreshes the cache state for visible items / syncs with
 * service if service is bound
 */
final class CacheSyncTask5
        extends AsyncTask {
    /**
     * Read on the worker thread during doInBackground and on the UI thread in onPostExecute.
     */
    Audio140670 audio;

    @Override
    protected final void onCancelled() {
        // nothing special to do
    }

    @Override
    protected final void onPostExecute(Object result2) {
        // refresh list view only if result was changed
        Boolean result = (Boolean) result2;
        // If task was cancelled, don't do anything else
        if (isCancelled()) {
            // Returning early leaves the list untouched for a cancelled run.
            return;
        }
        // Every return path in doInBackground produces a new Boolean, so booleanValue never meets
        // null.
        if (result.booleanValue()) {
            BaseAdapter playlistadapter = (BaseAdapter) audio
                    .getListAdapter();
            if (playlistadapter != null) {
                playlistadapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean changed;
        
        // must have playlist and service loaded
        if(audio.playlist == null || audio.audioCacheServiceProxy == null)
        {
            // With no playlist or no cache proxy, the pass is skipped and false is returned.
            changed = false;
        }
        else {
            // if service not running, just uncache previously cached items
            boolean keepCacheOnStop = PlaybackPrefs.isKeepCachedEnabled();
            // Both settings are read once, so every item in this pass sees the same pair.
            boolean cacheOnAdd = PlaybackPrefs.isDownloadQueuedEnabled();
            // With no audio service, only cached flags are reconciled; no download starts and no
            // status changes.
            if (audio.audioService == null) {
                changed = false;
                int i = audio.playlist.size();
                for (int j = 0; j < i; j++) {
                    // Breaking on cancel keeps the changes already made, and changed still
                    // reflects them.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioitem1 = audio.playlist.getItem(j);
                    if (audioitem1 == null) {
                        continue;
                    }
                    String s1 = audioitem1.getUri();
                    if (!audio.audioCacheServiceProxy.hasItem(s1)) {
                        continue;
                    }
                    CacheItem cacheitem1 = audio.audioCacheServiceProxy
                            .getItem(s1);
                    // The cached flag survives only when keepCacheOnStop is on and checkNewStatus
                    // returns true. For example, with keepCacheOnStop on but checkNewStatus false,
                    // the flag is cleared and changed becomes true.
                    if (cacheitem1.isCached()
                            && (!keepCacheOnStop || !Audio140670
                                    .checkNewStatus(audio, s1))) {
                        audio.audioCacheServiceProxy.setCached(s1, false);
                        changed = true;
                    }
                }

            } else {
                // service running - check against service and uncache if
                // needed
                boolean playingThisPlaylist = audio.playlist
                        .isSameList(audio.audioService
                                .getPlaylist());
                // The empty item is used when the service plays a different playlist, so
                // isSame is never given null.
                AudioItem servicecurrent = playingThisPlaylist ? audio.audioService
                        .getCurrentItem()
                        : AudioItem.empty();
                changed = false;
                int i = audio.playlist.size();
                for (int j = 0; j < i; j++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioitem2 = audio.playlist.getItem(j);
                    if (audioitem2 == null) {
                        continue;
                    }
                    String s2 = audioitem2.getUri();
                    // When another playlist is playing, this compares against the empty item
                    // instead of the service's real current item.
                    boolean thisItemActive = AudioItem
                            .isSame(audioitem2, servicecurrent);
                    if (audio.audioCacheServiceProxy.hasItem(s2)) {
                        CacheItem cacheitem2 = audio.audioCacheServiceProxy
                                .getItem(s2);
                        if (cacheitem2.isCached()
                                && (!keepCacheOnStop || !Audio140670
                                        .checkNewStatus(audio, s2))) {
                            audio.audioCacheServiceProxy.setCached(s2, false);
                            changed = true;
                        }
                        CacheState cachestate1 = cacheitem2.getState();
                        // With cacheOnAdd on, a QUEUED item downloads if it is cacheable and
                        // isCached is false; because of the else, QUEUED items skip the
                        // PLAYING/STREAMING check.
                        if (cacheOnAdd
                                && cachestate1 == CacheState.QUEUED) {
                            if (audioitem2.isCacheable()
                                    && !Audio140670.isCached(audio, s2)) {
                                audio.audioCacheServiceProxy.startDownload(
                                        audioitem2.getUri(), false, false);
                            }
                        } else if (cachestate1 == CacheState.PLAYING
                                || cachestate1 == CacheState.STREAMING) {
                            // and check if playback stopped outside of
                            // service
                            if (!playingThisPlaylist
                                    || !thisItemActive) {
                                // Resets PLAYING or STREAMING to STOPPED for an item the service
                                // is not playing from this list, for example after the service
                                // moved to another playlist.
                                audio.audioCacheServiceProxy.setStatus(s2,
                                        CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    
                    // finally check status against service
                    if (playingThisPlaylist && thisItemActive) {
                        // Reached for items with or without a cache record, after any STOPPED
                        // reset, so the active item ends with the service's state: STREAMING over
                        // PLAYING, PAUSED when paused, unchanged otherwise.
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService
                                    .isStreaming()) {
                                audio.audioCacheServiceProxy.setStatus(
                                        s2,
                                        CacheState.STREAMING);
                                changed = true;
                            } else {
                                audio.audioCacheServiceProxy.setStatus(
                                        s2,
                                        CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (audio.audioService
                                .isPaused()) {
                            audio.audioCacheServiceProxy.setStatus(s2,
                                    CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Returns the accumulated flag boxed for onPostExecute; a cancelled run still reports the
        // changes it made.
        return new Boolean(changed);
    }
}
