/*
 * Reconciles each playlist row's cache entry with the player off the UI thread. It clears cached
 * flags, starts queued downloads, and rewrites the PLAYING, STREAMING and PAUSED states so that
 * only the service's current item carries them. The Boolean result tells onPostExecute whether any
 * entry changed; if so, the list adapter is refreshed. The audio field has no constructor and must
 * be set before execute, because doInBackground dereferences it directly.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask<Void, Void, Boolean>
{
	Audio140653 audio;
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		boolean cacheDeleted = false;
		
		if ((audio.playlist == null) || (audio.audioCacheService == null))
		{
			return Boolean.valueOf(cacheDeleted);
		}

		boolean deleteAllCache = PlaybackPrefs.isKeepCachedEnabled();
		boolean playAllStreams = PlaybackPrefs.isDownloadQueuedEnabled();

		if (audio.audioService != null)
		{
			// The service's state only counts when it holds this same list; otherwise activeItem
			// is an empty item and no row matches it.
			boolean samePlaylist = audio.playlist.isSameList(audio.audioService.getPlaylist());
			AudioItem activeItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
			final int count = audio.playlist.size();

			// isCancelled is checked on every pass, so a cancel takes effect between rows rather
			// than after the whole list.
			for (int i = 0; (i < count) && !isCancelled(); i++)
			{
				AudioItem item = audio.playlist.getItem(i);
				if (item == null)
					continue;

				boolean sameItem = AudioItem.isSame(item, activeItem);
				String url = item.getUri();
				
				if (audio.audioCacheService.hasItem(url))
				{
					CacheItem cacheItem = audio.audioCacheService.getItem(url);
					
					// A cached flag is cleared unless that preference is on and this URL is the
					// one playing.
					if (cacheItem.isCached() && !(deleteAllCache && audio.isPlaying(url)))
					{
						audio.audioCacheService.setCached(url, false);
						cacheDeleted = true;
					}
					
					CacheState cs = cacheItem.getState();
					
					// A QUEUED row starts downloading only when it is cacheable and not a live
					// stream; this branch does not set cacheDeleted.
					if (playAllStreams && (cs == CacheState.QUEUED))
					{
						//start downloading
						if (item.isCacheable() && !item.getType().isLiveStream())
							audio.audioCacheService.startDownload(item.getUri(), false, false);
					}
					else if ((cs == CacheState.PLAYING) || (cs == CacheState.STREAMING))
					{
						
						// A stale PLAYING or STREAMING row that is not the service's current item
						// in this list is reset to STOPPED.
						if (!samePlaylist || !sameItem)
						{
							audio.audioCacheService.setStatus(url, CacheState.STOPPED);
							cacheDeleted = true;
						}
					}
				}
				
				// The current item's status is written even when it had no cache entry; a player
				// that is neither playing nor paused leaves it unchanged.
				if (samePlaylist && sameItem)
				{
					if (audio.audioService.isPlaying())
					{
						if (audio.audioService.isStreaming())
							audio.audioCacheService.setStatus(url, CacheState.STREAMING);
						else
							audio.audioCacheService.setStatus(url, CacheState.PLAYING);
						
						cacheDeleted = true;
					}
					else if (audio.audioService.isPaused())
					{
						audio.audioCacheService.setStatus(url, CacheState.PAUSED);
						cacheDeleted = true;
					}
				}
			}
		}
		else
		{
			// With no player service, only cached flags are cleared and no states are touched.
			final int count = audio.playlist.size();

			for (int i = 0; (i < count) && !isCancelled(); i++)
			{
				AudioItem item = audio.playlist.getItem(i);
				
				if (item == null)
					continue;
				
				String url = item.getUri();
				
				if (audio.audioCacheService.hasItem(url))
				{
					CacheItem cacheItem = audio.audioCacheService.getItem(url);
					
					if (cacheItem.isCached() && !(deleteAllCache && audio.isPlaying(url)))
					{
						audio.audioCacheService.setCached(url, false);
						cacheDeleted = true;
					}
				}
				
			}
		}
		
		return Boolean.valueOf(cacheDeleted);
	}

	@Override
	protected void onCancelled()
	{
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		// Unboxing result needs it non-null, and doInBackground always returns a value.
		if (!isCancelled() && result)
		{
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
		
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
