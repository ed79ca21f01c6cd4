/*
 * Runs off the UI thread to bring each playlist entry's cache record in line with the preferences
 * and with what AudioService is playing. If any record changed, the list adapter is refreshed on
 * the UI thread. doInBackground returns that change flag and onPostExecute reads it. The audio
 * field must be set before execute, because every step reads it. When no AudioService is bound,
 * the task only checks cached flags.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache state of each playlist entry in line with the current playback.
 */
final class CacheSyncTask extends AsyncTask {
    /**
     * The owning screen; its playlist, cacheService and audioService are read from the background
     * thread.
     */
    Audio140773 audio;

    @Override
    protected Object doInBackground(Object[] list) {
        // Set to true whenever a cache record is changed, so the adapter is notified only when
        // something changed.
        boolean bl5;

        // Without a playlist or a cache service there is nothing to sync, and the task reports no
        // change.
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            boolean bl = PlaybackPrefs.isKeepCachedEnabled();
            boolean bl2 = PlaybackPrefs.isDownloadQueuedEnabled();

            if (this.audio.audioService != null) {
                // The playing item counts only when the service plays this same list. Otherwise
                // AudioItem.empty() is used, and with bl4 false the live-status updates below are
                // skipped for every entry.
                boolean bl4 = this.audio.playlist.isSameList(this.audio.audioService.getPlaylist());
                AudioItem audioItem = bl4 ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int n = this.audio.playlist.size();
                bl5 = false;

                // isCancelled is checked on each pass, so a cancelled sync stops early; null
                // entries are skipped.
                for (int i = 0; i < n && !this.isCancelled(); ++i) {

                    AudioItem entry = this.audio.playlist.getItem(i);

                    if (entry == null) continue;

                    String string = entry.getKey();
                    boolean bl7 = AudioItem.isSame(entry, audioItem);

                    if (this.audio.cacheService.hasItem(string)) {
                        CacheItem cacheItem = this.audio.cacheService.getItem(string);

                        // A cached flag is cleared unless caching is enabled and hasCachedFile holds
                        // for the key.
                        if (cacheItem.isCached() && !(bl && Audio140773.hasCachedFile(this.audio, string))) {
                            this.audio.cacheService.setCached(string, false);
                            bl5 = true;
                        }

                        CacheState itemState = cacheItem.getState();

                        // With queued downloads enabled, a QUEUED entry starts downloading only if
                        // it is cacheable and has no cached file yet. Otherwise a PLAYING or
                        // STREAMING mark is reset to STOPPED on any entry that is not the current
                        // item of this list. For example, an entry marked PLAYING becomes STOPPED
                        // once the service plays another entry or another list.
                        if (bl2 && itemState == CacheState.QUEUED) {
                            if (entry.isCacheable() && !Audio140773.hasCachedFile(this.audio, string)) {
                                this.audio.cacheService.startDownload(entry.getKey(), false, false);
                            }
                        } else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!bl4 || !bl7)) {
                            this.audio.cacheService.setStatus(string, CacheState.STOPPED);
                            bl5 = true;
                        }
                    }

                    // Only the current item of this same list gets a live status: STREAMING or
                    // PLAYING while playing, PAUSED while paused. In any other state it is left
                    // unchanged.
                    if (!bl4 || !bl7) continue;

                    if (this.audio.audioService.isPlaying()) {
                        if (this.audio.audioService.isStreaming()) {
                            this.audio.cacheService.setStatus(string, CacheState.STREAMING);
                            bl5 = true;
                            continue;
                        }

                        this.audio.cacheService.setStatus(string, CacheState.PLAYING);
                        bl5 = true;
                        continue;
                    }

                    if (this.audio.audioService.isPaused()) {
                        this.audio.cacheService.setStatus(string, CacheState.PAUSED);
                        bl5 = true;
                    }
                }
            } else {
                // With no audio service bound, only cached flags are cleared, by the same rule as
                // in the branch above.
                int n = this.audio.playlist.size();
                bl5 = false;

                for (int i = 0; i < n && !this.isCancelled(); ++i) {
                    AudioItem entry = this.audio.playlist.getItem(i);

                    if (entry == null) continue;

                    String string = entry.getKey();
                    if (this.audio.cacheService.hasItem(string) && this.audio.cacheService.getItem(string).isCached()
                            && !(bl && Audio140773.hasCachedFile(this.audio, string))) {
                        this.audio.cacheService.setCached(string, false);
                        bl5 = true;
                    }
                }
            }
        } else {
            if (this.audio.playlist != null) {
                AudioCacheService audioCacheService = this.audio.cacheService;
            }
            bl5 = false;
        }

        return new Boolean(bl5);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object object) {
        Boolean bl = (Boolean)object;
        // A cancelled task or an unchanged result skips the refresh. The adapter is cast to
        // BaseAdapter to call notifyDataSetChanged.
        if (!this.isCancelled() && bl.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)this.audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
