/*
 * Brings the cache service's per-item records for an Audio140764 playlist in line with the
 * settings and the audio service. For each item it clears the cached flag where keeping is not
 * allowed, and starts downloads for queued items when that setting is on. When the service is
 * bound and playing this list, it stops stale PLAYING or STREAMING records and marks the current
 * item STREAMING, PLAYING or PAUSED. doInBackground returns whether it wrote anything, and
 * onPostExecute uses that to refresh the list adapter.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshAltTask extends AsyncTask<Object, Object, Object> {
	/**
	 * Assigned by whoever creates the task, before execute; doInBackground dereferences it without
	 * a null check.
	 */
	Audio140764 audio;

	protected final void onCancelled() {
	}

	// Clears stale cache flags and syncs each item's state with the player.
	protected final Object doInBackground(Object[] params) {
		// Becomes true on any setCached or setStatus call; starting a download leaves it
		// unchanged.
		boolean result = false;

		if ((audio.playlist != null) && (audio.cacheService != null)) {
			boolean allowSaved = PlaybackPrefs.isKeepCachedEnabled();
			boolean allowQueue = PlaybackPrefs.isDownloadQueuedEnabled();
			boolean isPlayingPlaylist;
			if (audio.audioService != null) {
				isPlayingPlaylist = audio.playlist.isSameList(audio.audioService.getPlaylist());
				AudioItem serviceItem;
				if (isPlayingPlaylist) {
					serviceItem = audio.audioService.getCurrentItem();
				} else {
					serviceItem = AudioItem.empty();
				}
				int count = audio.playlist.size();

				// Cancellation is checked before each item; stopping early still returns the
				// changes made so far.
				for (int j = 0; (j < count) && (!isCancelled()); j++) {
					AudioItem item = audio.playlist.getItem(j);
					if (item != null) {
						String key = item.getUri();
						boolean isServiceItem = AudioItem.isSame(item, serviceItem);
						if (audio.cacheService.hasItem(key)) {
							CacheItem cacheItem = audio.cacheService.getItem(key);
							// Clears the cached flag unless saving is allowed and hasCachedFile
							// holds for the key.
							if ((cacheItem.isCached())
									&& !((allowSaved) && (Audio140764.hasCachedFile(audio, key)))) {
								audio.cacheService.setCached(key, false);
								result = true;
							}
							CacheState cacheState = cacheItem.getState();
							// With the download-queued setting off, a QUEUED record falls to the
							// else-if, which matches only PLAYING or STREAMING, so the record
							// stays QUEUED.
							if (allowQueue && cacheState == CacheState.QUEUED) {
								if (item.isCacheable() && !Audio140764.hasCachedFile(audio, key)) {
									audio.cacheService.startDownload(item.getUri(), false, false);
								}
							} else if ((cacheState == CacheState.PLAYING)
									|| (cacheState == CacheState.STREAMING)) {
								// Example: item 3's record says PLAYING but the service's current
								// item is item 5, so item 3 becomes STOPPED.
								if ((!isPlayingPlaylist) || (!isServiceItem)) {
									audio.cacheService.setStatus(key, CacheState.STOPPED);
									result = true;
								}
							}
						}
						if (isPlayingPlaylist && isServiceItem) {
							if (audio.audioService.isPlaying())
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(key, CacheState.STREAMING);
									result = true;
								} else {
									audio.cacheService.setStatus(key, CacheState.PLAYING);
									result = true;
								}
							else if (audio.audioService.isPaused()) {
								audio.cacheService.setStatus(key, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}

			} else {
				// Without the audio service only cached flags are cleared; no play state is
				// touched.
				int count = audio.playlist.size();

				for (int l = 0; (l < count) && (!isCancelled()); l++) {
					AudioItem item = audio.playlist.getItem(l);
					if (item != null) {
						String key = item.getUri();
						if ((audio.cacheService.hasItem(key))
								&& (audio.cacheService.getItem(key).isCached())
								&& !((allowSaved) && (Audio140764.hasCachedFile(audio, key)))) {
							audio.cacheService.setCached(key, false);
							result = true;
						}
					}
				}
			}
		}
		return new Boolean(result);
	}

	protected final void onPostExecute(Object aboolean) {
		Boolean result = (Boolean) aboolean;
		if ((!isCancelled()) && (result.booleanValue())) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
