package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reports whether any cache entry changed, so the list redraws only then.
 */
final class CacheRefreshTask6 extends AsyncTask<Object, Object, Object> {
	Audio140763 audio;

	protected final void onCancelled() {
	}

	// Clears stale cache flags and syncs each item's state with the player.
	protected final Object doInBackground(Object[] params) {
		boolean result = false;
		if ((audio.playlist != null) && (audio.cacheService != null)) {
			boolean allowSaved = CacheOptions.allowSaved();
			boolean allowQueue = CacheOptions.allowQueue();
			if (audio.audioService != null) {
				boolean isPlayingPlaylist = audio.playlist
						.isSameAs(audio.audioService.getPlaylist());
				// When another playlist is playing, AudioItem.empty() stands in and isServiceItem
				// is never acted on.
				AudioItem serviceItem = isPlayingPlaylist ? audio.audioService
						.getCurrentItem() : AudioItem.empty();
				int playlistCount = audio.playlist.size();
				// playlistCount is read once, and isCancelled() is checked before each item.
				for (int i = 0; (i < playlistCount) && (!isCancelled()); i++) {
					AudioItem item = audio.playlist.get(i);
					if (item != null) {
						String audioText = item.getUrl();
						boolean isServiceItem = item.matches(serviceItem);
						if (audio.cacheService.contains(audioText)) {
							CacheItem cachedItem = audio.cacheService
									.get(audioText);
							// The cached flag is cleared unless saving is allowed and access$3400
							// is true for the URL.
							if ((cachedItem.isCached())
									&& ((!allowSaved) || (!Audio140763
											.access$3400(audio, audioText)))) {
								audio.cacheService.setCached(audioText, false);
								result = true;
							}
							ItemState cacheState = cachedItem.getState();
							// Queued items never reach the stop check below.
							if ((allowQueue) && (cacheState == ItemState.QUEUED)) {
								if ((item.isDownloadable()) && (!item.getDownload().isComplete())) {
									audio.cacheService
											.updateEntry(item.getUrl(), false, false);
								}
							} else if (((cacheState == ItemState.PLAYING) || (cacheState == ItemState.STREAMING))
									&& ((!isPlayingPlaylist) || (!isServiceItem))) {
								audio.cacheService
										.setState(audioText, ItemState.STOPPED);
								result = true;
							}
						}
						// Only the current service item is set to STREAMING, PLAYING or PAUSED; if
						// it is neither playing nor paused, it keeps its state.
						if (isPlayingPlaylist && isServiceItem) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setState(audioText,
											ItemState.STREAMING);
									result = true;
								} else {
									audio.cacheService.setState(audioText,
											ItemState.PLAYING);
									result = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setState(audioText, ItemState.PAUSED);
								result = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, item states are never touched.
				int playlistCount = audio.playlist.size();
				for (int i = 0; (i < playlistCount) && (!isCancelled()); i++) {
					AudioItem item = audio.playlist.get(i);
					if (item != null) {
						String audioText = item.getUrl();
						if ((audio.cacheService.contains(audioText))
								&& (audio.cacheService.get(audioText).isCached())
								&& ((!allowSaved) || (!Audio140763
										.access$3400(audio, audioText)))) {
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
		if ((!isCancelled()) && (result.booleanValue())) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
