/*
 * Reconciles, on a background thread, each playlist item's cache entry with the keep-cached
 * preference and the audio service's playback state, and reports whether any entry changed.
 * onPostExecute then redraws the list on the UI thread. Without an audio service only the
 * cached-flag pass runs. With one, queued entries may start downloading and live statuses follow
 * the current item. The loops stop early once cancelled.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Drops cache entries that should no longer be kept and syncs the playback status of the playlist items.
final class CacheRefreshTask2 extends AsyncTask {
	Audio140657 player;

	@Override
	protected final Object doInBackground(Object[] urls) {
		boolean changed;
		// Without a playlist or cache service there is nothing to check, and the result is false.
		if ((player.playlist == null) || (player.audioCacheService == null)) { changed = false; }
		else {
			boolean cacheEnabled = PlaybackPrefs.isKeepCachedEnabled();
			boolean autoDownload = PlaybackPrefs.isDownloadQueuedEnabled();
			if (player.audioService == null) {
				int pCount = player.playlist.size();
				changed = false;
				for (int k = 0; (k < pCount) && (!isCancelled()); k++) {
					AudioItem ite = player.playlist.getItem(k);
					if (ite != null) {
						String cid = ite.getKey();
						if (player.audioCacheService.hasItem(cid)) {
							CacheItem cItem = player.audioCacheService.getItem(cid);
							if (cItem.isCached()) {
								// An entry stays cached only while caching is enabled and
								// isCached accepts its id.
								boolean shouldKeep = (cacheEnabled && Audio140657.isCached(player, cid));
								if (!shouldKeep) { player.audioCacheService.setCached(cid, false); changed = true; }
							}
						}
					}
				}
			} else {
				// cur is true only when the service holds this same list. Otherwise tp is an empty
				// item, no entry receives a live status, and any PLAYING or STREAMING entry
				// becomes STOPPED.
				boolean cur = player.playlist.isSameList(player.audioService.getPlaylist());
				AudioItem tp = cur ? player.audioService.getCurrentItem() : AudioItem.empty();
				int pCount = player.playlist.size();
				changed = false;
				for (int k = 0; (k < pCount) && (!isCancelled()); k++) {
					AudioItem ite = player.playlist.getItem(k);
					if (ite != null) {
						String cid = ite.getKey();
						boolean ip = AudioItem.isSame(ite, tp);
						if (player.audioCacheService.hasItem(cid)) {
							CacheItem cItem = player.audioCacheService.getItem(cid);
							if (cItem.isCached()) {
								boolean shouldKeep2 = (cacheEnabled && Audio140657.isCached(player, cid));
								if (!shouldKeep2) { player.audioCacheService.setCached(cid, false); changed = true; }
							}
							CacheState st = cItem.getState();
							// A QUEUED entry downloads only if auto-download is on and the item is
							// cacheable and not a live stream. This branch never sets changed.
							if (autoDownload && (st == CacheState.QUEUED)) {
								if (ite.isCacheable() && (!ite.getType().isLiveStream())) { player.audioCacheService.startDownload(ite.getKey(), false, false); }
							} else if (((st == CacheState.PLAYING) || (st == CacheState.STREAMING)) && ((!cur) || (!ip))) {
								player.audioCacheService.setStatus(cid, CacheState.STOPPED); changed = true;
							}
						}
						// This runs even when hasItem was false. It sets STREAMING or PLAYING
						// while playing, PAUSED while paused, and leaves other states unchanged.
						if (cur && ip) {
							if (player.audioService.isPlaying()) {
								if (player.audioService.isStreaming()) { player.audioCacheService.setStatus(cid, CacheState.STREAMING); changed = true; }
								else { player.audioCacheService.setStatus(cid, CacheState.PLAYING); changed = true; }
							} else if (player.audioService.isPaused()) { player.audioCacheService.setStatus(cid, CacheState.PAUSED); changed = true; }
						}
					}
				}
			}
		}
		// Boxed because the raw AsyncTask passes its result to onPostExecute as an Object.
		return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// The adapter is redrawn only when something changed and the task was not cancelled. A
		// null adapter is skipped.
		if (!isCancelled() && changed) {
			BaseAdapter a = (BaseAdapter) player.getListAdapter();
			if (a != null) a.notifyDataSetChanged();
		}
	}

	@Override
	protected final void onCancelled() { }
}
