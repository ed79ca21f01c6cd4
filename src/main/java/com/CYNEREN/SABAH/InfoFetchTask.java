/*
 * Works in the background to bring the cache service's entries in line with the activity's
 * playlist and the player, then refreshes the list once if anything changed. For each playlist
 * item the cache knows, it unsets the cached flag unless the item is protected. When the queue
 * preference is on, it starts queued downloads. It resets stale PLAYING or STREAMING marks to
 * STOPPED, then gives the current item STREAMING, PLAYING or PAUSED from the player. Without a
 * player service, only the cached-flag pass runs. The constructor leaves the activity field null,
 * so it must be assigned before the task runs.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class InfoFetchTask extends AsyncTask {
    protected Object doInBackground(Object params[]) {
		boolean needsRefresh = false;

		if (activity.playlist != null && activity.cacheService != null) {
			boolean maintainCache = PlaybackPrefs.isKeepCachedEnabled();
			boolean useQueue = PlaybackPrefs.isDownloadQueuedEnabled();

			if (activity.audioService != null) {
                Playlist listPlayer = activity.audioService.getPlaylist();
                // When the player holds a different list, currentItem is the empty item, so
                // isCurrent stays false for every entry and none gets a live status.
                boolean playlistPlayer = activity.playlist.isSameList(listPlayer);
                AudioItem currentItem = playlistPlayer ? activity.audioService.getCurrentItem() : AudioItem
						.empty();
				int count = activity.playlist.size();
				// Checking isCancelled on each pass lets a cancel stop the loop between items.
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String itemUrl = item.getUri();
						boolean isCurrent = AudioItem.isSame(item, currentItem);
						if (activity.cacheService.hasItem(itemUrl)) {
							CacheItem cacheInfo = activity.cacheService
									.getItem(itemUrl);
							if (cacheInfo.isCached()) {
								// Cached entries are uncached unless the maintain-cache preference
								// is on and the URL has a cached copy.
								boolean isProtected = maintainCache
										&& activity.isCached(itemUrl);
								if (!isProtected) {
									activity.cacheService.setCached(
											itemUrl, false);
									needsRefresh = true;
								}
							}

							CacheState state = cacheInfo.getState();
							
							if (useQueue && state == CacheState.QUEUED) {
								if (item.isCacheable()) // QUEUED: its download has not started
									activity.cacheService.startDownload(
											item.getUri(), false, false);
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark is reset unless this item is the one
                                // the player is on now. For example, after playback moves from
                                // item 2 to item 3, item 2 becomes STOPPED.
                                if (!playlistPlayer || !isCurrent) {
									activity.cacheService.setStatus(
											itemUrl,
											CacheState.STOPPED);
									needsRefresh = true;
								}
							}
						}
						// This also runs for items the cache does not hold. A player that is
						// neither playing nor paused leaves the status untouched.
						if (playlistPlayer && isCurrent) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(
											itemUrl,
											CacheState.STREAMING);
									needsRefresh = true;
								} else {
									activity.cacheService.setStatus(
											itemUrl,
											CacheState.PLAYING);
									needsRefresh = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(
										itemUrl,
										CacheState.PAUSED);
								needsRefresh = true;
							}
						}
					}
				}

			} else {
				
				int count = activity.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String itemUrl = item.getUri();
						if (activity.cacheService.hasItem(itemUrl)) {
							CacheItem cacheInfo = activity.cacheService
									.getItem(itemUrl);
							if (cacheInfo.isCached()) {
								boolean isProtected = maintainCache
										&& activity.isCached(itemUrl);
								if (!isProtected) {
									activity.cacheService.setCached(
											itemUrl, false);
									needsRefresh = true;
								}
							}
						}
					}
				}
			}
		} else {
			if (activity.playlist
					!= null) {
				AudioCacheService c = activity.cacheService;
			}
		}
		return new Boolean(needsRefresh);
	}

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
		Boolean needsRefresh = (Boolean)result;
		// A cancelled task leaves the list view alone, even if it already changed cache entries.
		if (!isCancelled() && needsRefresh.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

    InfoFetchTask() {
    }

    Audio140752 activity;
}
