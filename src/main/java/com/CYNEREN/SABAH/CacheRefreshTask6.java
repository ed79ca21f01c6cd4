/*
 * Background pass over an Audio140763 playlist that corrects the cache service's records. It drops
 * cached flags where the keep-cached setting is off or Audio140763.isCached fails. When
 * download-queued is on, it starts downloads for queued cacheable items with no cached file. If
 * the audio service is bound, it also aligns play states with the service's current item. The
 * returned Boolean tells onPostExecute whether the adapter must redraw.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask<Object, Object, Object> {
	Audio140763 audio;

	protected final void onCancelled() {
	}

	// Clears stale cache flags and syncs each item's state with the player.
	protected final Object doInBackground(Object[] params) {
		boolean result = false;
		// Either field missing means nothing is scanned and false is returned.
		if ((audio.mPlaylist != null) && (audio.cacheService != null)) {
			boolean allowSaved = PlaybackPrefs.isKeepCachedEnabled();
			boolean allowQueue = PlaybackPrefs.isDownloadQueuedEnabled();
			if (audio.mAudioService != null) {
				boolean isPlayingPlaylist = audio.mPlaylist
						.isSameList(audio.mAudioService.getPlaylist());
				// When another list is playing, the placeholder item is used; the status block
				// below is skipped in that case anyway, because isPlayingPlaylist is false.
				AudioItem serviceItem = isPlayingPlaylist ? audio.mAudioService
						.getCurrentItem() : AudioItem.empty();
				int playlistCount = audio.mPlaylist.size();
				for (int i = 0; (i < playlistCount) && (!isCancelled()); i++) {
					AudioItem item = audio.mPlaylist.getItem(i);
					if (item != null) {
						String audioText = item.getUri();
						boolean isServiceItem = AudioItem.isSame(item, serviceItem);
						if (audio.cacheService.hasItem(audioText)) {
							CacheItem cachedItem = audio.cacheService
									.getItem(audioText);
							// The cached flag is cleared unless saving is allowed and the cached file
							// exists for the URL.
							if ((cachedItem.isCached())
									&& ((!allowSaved) || (!Audio140763
											.isCached(audio, audioText)))) {
								audio.cacheService.setCached(audioText, false);
								result = true;
							}
							// Read from the record fetched before setCached above; the download
							// and stop decisions use this value.
							CacheState cacheState = cachedItem.getState();
							if ((allowQueue) && (cacheState == CacheState.QUEUED)) {
								if ((item.isCacheable()) && (!Audio140763.isCached(audio, audioText))) {
									audio.cacheService
											.startDownload(item.getUri(), false, false);
								}
							} else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
									&& ((!isPlayingPlaylist) || (!isServiceItem))) {
								audio.cacheService
										.setStatus(audioText, CacheState.STOPPED);
								result = true;
							}
						}
						// Runs even when the item has no cache record; a service that is neither
						// playing nor paused writes nothing.
						if (isPlayingPlaylist && isServiceItem) {
							if (audio.mAudioService.isPlaying()) {
								if (audio.mAudioService.isStreaming()) {
									audio.cacheService.setStatus(audioText,
											CacheState.STREAMING);
									result = true;
								} else {
									audio.cacheService.setStatus(audioText,
											CacheState.PLAYING);
									result = true;
								}
							} else if (audio.mAudioService.isPaused()) {
								audio.cacheService.setStatus(audioText, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			} else {
				// Without the audio service only stale cached flags are cleared.
				int playlistCount = audio.mPlaylist.size();
				for (int i = 0; (i < playlistCount) && (!isCancelled()); i++) {
					AudioItem item = audio.mPlaylist.getItem(i);
					if (item != null) {
						String audioText = item.getUri();
						if ((audio.cacheService.hasItem(audioText))
								&& (audio.cacheService.getItem(audioText).isCached())
								&& ((!allowSaved) || (!Audio140763
										.isCached(audio, audioText)))) {
							audio.cacheService.setCached(audioText, false);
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
		// A cancelled task or an unchanged cache skips the redraw; a null adapter is also skipped.
		if ((!isCancelled()) && (result.booleanValue())) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
