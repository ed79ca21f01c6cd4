/*
 * Background task that reconciles each playlist item's cache-service entry with playback and
 * returns whether any entry changed. Without a playlist or cache service it returns false at once.
 * When the audio service is present, it also starts queued downloads and moves entries between
 * STOPPED, PLAYING, STREAMING and PAUSED; without one, it only clears cached flags. onPostExecute
 * refreshes the list adapter only when the result is true and the task was not cancelled.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdater extends AsyncTask
{
	Audio140659 audio;
	
	protected final Object doInBackground(Object[] params)
	{
		boolean useCache = false;

		if (audio.playlist == null || audio.cacheService == null)
		{
			return new Boolean(useCache);
		}
		
		boolean clearUnplayed = PlaybackPrefs.isKeepCachedEnabled();
		boolean preCache = PlaybackPrefs.isDownloadQueuedEnabled();
		
		// Bring the stored cache state of each playlist item in line with the service.
		if (audio.audioService != null)
		{
			Playlist activePlaylist = audio.audioService.getPlaylist();
			
			// When the service plays a different list, trackInfo becomes AudioItem.empty(). No
			// item is then treated as current, because the current-item block below also requires
			// samePlaylist.
			boolean samePlaylist = audio.playlist.isSameList(activePlaylist);
			
			AudioItem trackInfo;
			
			if (samePlaylist)
			{
				trackInfo = audio.audioService.getCurrentItem();
			}
			else
			{
				trackInfo = AudioItem.empty();
			}

			int size = audio.playlist.size();
			// Checking isCancelled on each pass lets a cancel stop the scan between items; changes
			// already made stay in place.
			for (int i = 0; i < size && !isCancelled(); i++)
			{
				AudioItem item = audio.playlist.getItem(i);
				
				if (item != null)
				{
					String audioId = item.getUri();
					boolean samePosition = AudioItem.isSame(item, trackInfo);
					
					if (audio.cacheService.hasItem(audioId))
					{
						CacheItem ci = audio.cacheService.getItem(audioId);
						
						if (ci.isCached())
						{
							// A cached entry is uncached unless
							// PlaybackPrefs.isKeepCachedEnabled() is on and isItemActive reports
							// the item. Each uncache marks the result as changed.
							boolean deleteable = true;
							if (clearUnplayed && Audio140659.isItemActive(audio, audioId))
							{
								deleteable = false;
							}
							
							if (deleteable)
							{
								audio.cacheService.setCached(audioId, false);
								useCache = true;
							}
						}

						CacheState state = ci.getState();
						if (preCache && state == CacheState.QUEUED)
						{
							// Queued entries start downloading only when precaching
							// is on and both item checks pass.
							if (item.isCacheable() && !item.getType().isLiveStream())
							{
								audio.cacheService.startDownload(item.getUri(), false, false);
							}
						}
						// A playing or streaming item that is no longer current is marked stopped
						else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
						{
							// Example: an entry left PLAYING from item 2, while the service now
							// plays item 5 of the same list, becomes STOPPED; item 5 itself is
							// then set by the block below.
							if (!samePlaylist || !samePosition)
							{
								audio.cacheService.setStatus(audioId, CacheState.STOPPED);
								useCache = true;
							}
						}
					}
					
					// The current item gets STREAMING or PLAYING while playing, PAUSED while paused, and
					// keeps its state otherwise.
					if (samePlaylist && samePosition)
					{
						// This runs even when the cache service has no entry for the item, since
						// no hasItem check guards these setStatus calls.
						if (audio.audioService.isPlaying())
						{
							if (audio.audioService.isStreaming())
							{
								audio.cacheService.setStatus(audioId, CacheState.STREAMING);
								useCache = true;
							}
							else
							{
								audio.cacheService.setStatus(audioId, CacheState.PLAYING);
								useCache = true;
							}
						}
						else if (audio.audioService.isPaused())
						{
							audio.cacheService.setStatus(audioId, CacheState.PAUSED);
							useCache = true;
						}
					}
				}
			}
		}
		else
		{
			int size = audio.playlist.size();
			for (int i = 0; i < size && !isCancelled(); i++)
			{
				AudioItem item = audio.playlist.getItem(i);

				if (item != null)
				{
					String audioId = item.getUri();
					
					if (audio.cacheService.hasItem(audioId))
					{
						CacheItem ci = audio.cacheService.getItem(audioId);
						
						if (ci.isCached())
						{
							boolean deleteable = true;
							if (clearUnplayed && Audio140659.isItemActive(audio, audioId))
							{
								deleteable = false;
							}
							
							if (deleteable)
							{
								audio.cacheService.setCached(audioId, false);
								useCache = true;
							}
						}
					}					
				}
			}
		}
	
		return new Boolean(useCache);
	}

	protected final void onPostExecute(Object result)
	{
		Boolean useCache = (Boolean)result;
		// A cancelled task skips the refresh even when entries changed.
		if (!isCancelled() && useCache.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
	protected final void onCancelled()
	{
		
	}

}
