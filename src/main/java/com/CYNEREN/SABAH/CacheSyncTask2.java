/*
 * Runs on a background thread over every item in the activity's playlist, adjusting cache flags
 * and cache states and counting any write as a change, then refreshes the list on the UI thread if
 * something changed. doInBackground hands a Boolean to onPostExecute, which redraws the adapter
 * only when that Boolean is true and the task was not cancelled. Without a bound audio service
 * only the cached-flag rule runs. With one, each entry's state is also compared against the item
 * the service is currently playing.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.io.File;

// Brings the cache states of the playlist items in line with playback and reports whether the list changed.
final class CacheSyncTask2 extends AsyncTask {
	/**
	 * Must be assigned before the task runs, because doInBackground and onPostExecute dereference
	 * it without a null check.
	 */
	Audio140774 activity;

	@Override
	protected final Object doInBackground(Object[] paramArrayOfVoid) {
		// Set to true by any setCached or setStatus call, so the adapter is redrawn only when a
		// write happened.
		boolean notifyAdapter = false;
		// With no playlist or no cache service, nothing is written and false is returned.
		if (activity.playlist == null || activity.cacheService == null) {
			if (activity.playlist != null) {
				AudioCacheService firstUse = activity.cacheService;
			}
		} else {
			// Both preferences are read once per run, so a change made while the task is running
			// applies only to the next execution.
			boolean autoRemove = PlaybackPrefs.isKeepCachedEnabled();
			boolean removeOnFinish = PlaybackPrefs.isDownloadQueuedEnabled();

			if (activity.audioService != null) {
				// When the service is playing another list, currentItem is AudioItem.empty(), so
				// no item in this list matches as active.
				boolean playingActivePlaylist = activity.playlist.isSameList(activity.audioService.getPlaylist());
				AudioItem currentItem = playingActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int size = activity.playlist.size();

				// isCancelled is checked before each item, so cancel() stops the walk at the next
				// index.
				for (int i = 0; i < size && !isCancelled(); ++i) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String argString = item.getUri();
						boolean active = AudioItem.isSame(item, currentItem);

						if (activity.cacheService.hasItem(argString)) {
							CacheItem cacheItem = activity.cacheService.getItem(argString);
							if (cacheItem.isCached()) {
								// A cached entry loses its cached flag unless the keep-cached
								// preference is on and the activity reports the URI as protected;
								// with the preference off, every cached entry is unflagged.
								if (!(autoRemove && Audio140774.isItemProtected(activity, argString))) {
									activity.cacheService.setCached(argString, false);
									notifyAdapter = true;
								}
							}

							CacheState cacheState = cacheItem.getState();
							if (removeOnFinish && cacheState == CacheState.QUEUED) {
								// A download starts only for a cacheable item whose file at
								// getCachePath(key) does not exist yet, so an already stored file
								// is not fetched again.
								if (item.isCacheable() && !new File(activity.cacheService.getCachePath(item.getKey())).exists()) {
									activity.cacheService.startDownload(item.getUri(), false, false);
								}
							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
									&& (!playingActivePlaylist || !active)) {
								// An entry still marked PLAYING or STREAMING that is not the
								// service's current item in this list is reset to STOPPED; a
								// QUEUED entry under the download preference never reaches this
								// check.
								activity.cacheService.setStatus(argString, CacheState.STOPPED);
								notifyAdapter = true;
							}
						}
						// This runs even when hasItem was false, so the current item's status is
						// always written while the service is playing or paused, and nothing is
						// written when it is neither.
						if (playingActivePlaylist && active) {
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
				// With no audio service there is no current item to compare against, so only the
				// cached-flag rule is applied.
				int size = activity.playlist.size();
				for (int i = 0; i < size && !isCancelled(); ++i) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String argString = item.getUri();
						if (activity.cacheService.hasItem(argString)) {
							CacheItem cacheItem = activity.cacheService.getItem(argString);
							if (cacheItem.isCached()) {
								if (!(autoRemove && Audio140774.isItemProtected(activity, argString))) {
									activity.cacheService.setCached(argString, false);
									notifyAdapter = true;
								}
							}
						}
					}
				}
			}
		}
		// This boxed result is read by onPostExecute; it is false when nothing was written.
		return new Boolean(notifyAdapter);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object paramObject) {
		// A cancelled task, or a run that wrote nothing, leaves the adapter untouched.
		if (!isCancelled() && ((Boolean) paramObject).booleanValue()) {
			// The cast requires the activity's list adapter to be a BaseAdapter; a null adapter is
			// skipped.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
