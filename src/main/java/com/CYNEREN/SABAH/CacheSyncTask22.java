/*
 * Reconciles every item in Audio140775's playlist with the cache service on a background thread,
 * then redraws the list on the UI thread if any flag or state was written. The playlist and cache
 * service must be set before the task runs, otherwise it returns false without doing anything.
 * When an audio service is bound, each entry is also aligned with the item the service is playing
 * and with its play, stream or pause state. Cancellation ends the loop early and skips the redraw.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with playback and reports whether the list changed.
final class CacheSyncTask22 extends AsyncTask {
	/**
	 * This is read without a null check in both callbacks, so it must be set before execute.
	 */
	Audio140775 activity;

	@Override
	protected final Object doInBackground(Object[] paramArrayOfVoid) {
		// Any setCached or setStatus call flips this to true; it becomes the Boolean passed to
		// onPostExecute.
		boolean notifyAdapter = false;
		// A missing playlist or cache service leaves every entry unchanged.
		if (activity.playlist == null || activity.cacheService == null) {
			if (activity.playlist != null) {
				AudioCacheService refCheck = activity.cacheService;
			}
		} else {
			boolean autoRemove = PlaybackPrefs.isKeepCachedEnabled();
			boolean removeOnFinish = PlaybackPrefs.isDownloadQueuedEnabled();

			// With the audio service bound, each item is also matched against the service's
			// current item.
			if (activity.audioService != null) {
				boolean isActivePlaylist = activity.playlist.isSameList(activity.audioService.getPlaylist());
				// If the service holds a different list, comparing against AudioItem.empty() means
				// no item here counts as current.
				AudioItem currentItem = isActivePlaylist
						? activity.audioService.getCurrentItem()
						: AudioItem.empty();
				int size = activity.playlist.size();

				// The loop stops at the next index once cancel() has been called.
				for (int i = 0; i < size && !isCancelled(); ++i) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String argString = item.getUri();
						boolean sameCurrent = AudioItem.isSame(item, currentItem);

						if (activity.cacheService.hasItem(argString)) {
							CacheItem cacheItem = activity.cacheService.getItem(argString);

							// The cached flag is cleared unless both the keep-cached preference is
							// on and isItemProtected returns true for the URI.
							if (cacheItem.isCached()) {
								if (!(autoRemove && Audio140775.isItemProtected(activity, argString))) {
									activity.cacheService.setCached(argString, false);
									notifyAdapter = true;
								}
							}

							CacheState cacheState = cacheItem.getState();
							// With the download-queue setting, a queued cacheable item that has no
							// cache file yet starts downloading.
							if (removeOnFinish && cacheState == CacheState.QUEUED) {
								// Here the download depends only on the item being cacheable and
								// isItemProtected returning false for its URI.
								if (item.isCacheable()) {
									if (!Audio140775.isItemProtected(activity, argString)) {
										activity.cacheService.startDownload(item.getUri(), false, false);
									}
								}
							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
									&& (!isActivePlaylist || !sameCurrent)) {
								// A PLAYING or STREAMING mark on an item that is not the service's
								// current one in this list is reset to STOPPED.
								activity.cacheService.setStatus(argString, CacheState.STOPPED);
								notifyAdapter = true;
							}
						}

						// For the current item, STREAMING or PLAYING is chosen by isStreaming, and
						// PAUSED is written when the service is paused; this applies even without
						// a cache entry.
						if (isActivePlaylist && sameCurrent) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(argString, CacheState.STREAMING);
								} else {
									activity.cacheService.setStatus(argString, CacheState.PLAYING);
								}
								notifyAdapter = true;
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(argString, CacheState.PAUSED);
								notifyAdapter = true;
							}
						}
					}
				}
			} else {
				// With no audio service, only cached flags are updated.
				int size = activity.playlist.size();

				for (int i = 0; i < size && !isCancelled(); ++i) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String argString = item.getUri();
						if (activity.cacheService.hasItem(argString)) {
							CacheItem cacheItem = activity.cacheService.getItem(argString);
							if (cacheItem.isCached()) {
								if (!(autoRemove && Audio140775.isItemProtected(activity, argString))) {
									activity.cacheService.setCached(argString, false);
									notifyAdapter = true;
								}
							}
						}
					}
				}
			}
		}

		// The result is false when nothing was written.
		return new Boolean(notifyAdapter);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object paramObject) {
		// The adapter is redrawn only when the task was not cancelled and a write happened; a null
		// adapter is ignored.
		if (!isCancelled() && ((Boolean) paramObject).booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
