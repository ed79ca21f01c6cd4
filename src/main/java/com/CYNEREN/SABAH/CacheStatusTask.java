/*
 * Walks every item of the activity's playlist off the UI thread and clears cached flags that no
 * longer hold. When a player service is bound, it also sets each item's cache state to match the
 * player. onPostExecute redraws the list only when something changed. activity has no constructor
 * or default, so the caller must set it before execute.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache flags and play states of the playlist items in line with the player.
final class CacheStatusTask extends AsyncTask {
	Audio140663 activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// With either one missing the task does nothing, and the value returned here is always
		// false, so no redraw follows.
		if (activity.playlist == null || activity.cacheService == null) {
			boolean ready;
			if (activity.playlist != null && activity.cacheService != null)
				ready = true;
			else
				ready = false;
			return (new Boolean(ready));
		}
		boolean htmlCheck = PlaybackPrefs.isKeepCachedEnabled();
		boolean autoDownload = PlaybackPrefs.isDownloadQueuedEnabled();
		// Without a player only flags are checked: a cached flag survives only when htmlCheck is
		// on and Audio140663.isCached confirms the url.
		if (activity.audioService == null) {
			int count = activity.playlist.size();
			int index = 0;
			do {
				// A cancel stops the loop between items, and onPostExecute then does not run.
				if (index >= count || isCancelled())
					break;
				AudioItem item = activity.playlist.getItem(index);
				if (item != null) {
					String url = item.getUri();
					if (activity.cacheService.hasItem(url)) {
						CacheItem cacheItem = activity.cacheService.getItem(url);
						if (cacheItem.isCached() && !(htmlCheck && Audio140663.isCached(activity, url))) {
							activity.cacheService.setCached(url, false);
							changed = true;
						}
					}
				}
				index++;
			} while (true);
		} else {
			boolean isCurrentPlaylist = activity.playlist.isSameList(activity.audioService.getPlaylist());
			AudioItem currentItem;
			int count;
			int index;
			CacheItem cacheItem;
			CacheState state;
			// When the lists differ, isCurrent never decides anything: the STOPPED test passes on
			// !isCurrentPlaylist and the block at the end is skipped.
			if (isCurrentPlaylist)
				currentItem = activity.audioService.getCurrentItem();
			else
				currentItem = AudioItem.empty();
			count = activity.playlist.size();
			index = 0;
			while (count > index && !isCancelled()) {
				AudioItem item = activity.playlist.getItem(index);
				if (item != null) {
					String url = item.getUri();
					boolean isCurrent = AudioItem.isSame(item, currentItem);
					if (activity.cacheService.hasItem(url)) {
						cacheItem = activity.cacheService.getItem(url);
						if (cacheItem.isCached() && !(htmlCheck && Audio140663.isCached(activity, url))) {
							activity.cacheService.setCached(url, false);
							changed = true;
						}
						state = cacheItem.getState();
						// Queued items are fetched when auto-download is on
						if (autoDownload
								&& state == CacheState.QUEUED) {
							if (item.isCacheable()
									&& !Audio140663.isCached(activity, url)) {
								activity.cacheService.startDownload(
										item.getUri(), false, false);
							}
						} else if ((state == CacheState.PLAYING
								|| state == CacheState.STREAMING)
								&& (!isCurrentPlaylist || !isCurrent)) {
							// Any item still marked PLAYING or STREAMING that is not the player's
							// current one goes back to STOPPED.
							activity.cacheService.setStatus(url,
									CacheState.STOPPED);
							changed = true;
						}
					}
					// The current item becomes STREAMING or PLAYING while playing, or PAUSED when
					// paused, even when the cache lacks the url; each such write sets changed.
					if (isCurrentPlaylist && isCurrent) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) {
								activity.cacheService.setStatus(url,
										CacheState.STREAMING);
								changed = true;
							} else {
								activity.cacheService.setStatus(url,
										CacheState.PLAYING);
								changed = true;
							}
						} else {
							if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(url,
										CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
				index++;
			}
		}
		return (new Boolean(changed));
	}

	@Override
	protected final void onCancelled() {
	}


	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A redraw needs an uncancelled run, a true result and a non-null adapter.
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}
}
