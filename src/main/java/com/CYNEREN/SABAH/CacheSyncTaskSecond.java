/*
 * Walks the owner's playlist on a worker thread and corrects each item's cache entry. It clears
 * cached flags that the settings or the local files no longer support, starts queued downloads,
 * and marks the playing item's status from the playback service. The background result says
 * whether anything was written, and onPostExecute on the UI thread refreshes the list only then.
 * The owner field is not set by any constructor and must be assigned before execute.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the playback service's state.
final class CacheSyncTaskSecond extends AsyncTask
{
    Audio140661 owner;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // With no playlist or no cache service, no entry is examined and the task returns false.
        if(owner.playlist == null || owner.cacheService == null) {
        	if(owner.playlist != null)
        	{
        		AudioCacheService audiocacheservice = owner.cacheService;
        	}
        }
        else
        {
            boolean flag1 = PlaybackPrefs.isKeepCachedEnabled();
            boolean flag2 = PlaybackPrefs.isDownloadQueuedEnabled();
            boolean flag4;
            AudioItem audioitem;
            if(owner.audioService != null)
            {
                // The service's current item is used for matching only when the service plays this
                // same list; otherwise AudioItem.empty() is compared instead.
                flag4 = owner.playlist.isSameList(owner.audioService.getPlaylist());
                if(flag4)
                    audioitem = owner.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int i = owner.playlist.size();
                // Cancellation is checked before each item, so a cancelled task stops partway
                // through; null items are skipped.
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem2 = owner.playlist.getItem(j);
                    if(audioitem2 == null)
                        continue;
                    String s1 = audioitem2.getKey();
                    boolean flag5 = AudioItem.isSame(audioitem2, audioitem);
                    if(owner.cacheService.hasItem(s1))
                    {
                        CacheItem cacheitem1 = owner.cacheService.getItem(s1);
                        // The cached flag is cleared when keep-cached is off, or when it is on but
                        // the file is not held locally; keep-cached on with the file present
                        // leaves the flag set.
                        if(cacheitem1.isCached() && (!flag1 || !owner.isCachedLocally(s1)))
                        {
                            owner.cacheService.setCached(s1, false);
                            flag = true;
                        }
                        CacheState cachestate1 = cacheitem1.getState();
                        // A QUEUED entry starts a download only when the queued-download setting
                        // is on and the item is cacheable and not an asset.
                        if(flag2 && cachestate1 == CacheState.QUEUED)
                        {
                            if(audioitem2.isCacheable() && !audioitem2.isAsset())
                                owner.cacheService.startDownload(audioitem2.getKey(), false, false);
                        } else
                        if((cachestate1 == CacheState.PLAYING || cachestate1 == CacheState.STREAMING) && (!flag4 || !flag5))
                        {
                        	// A PLAYING or STREAMING entry that is not the service's current item
                        	// in this list is reset to STOPPED.
                        	owner.cacheService.setStatus(s1, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // This runs whether or not hasItem was true, and after the reset above, so the
                    // matched item ends as STREAMING, PLAYING or PAUSED; a service that is neither
                    // playing nor paused leaves the entry as it is.
                    if(flag4 && flag5)
                        if(owner.audioService.isPlaying())
                        {
                            if(owner.audioService.isStreaming())
                            {
                            	owner.cacheService.setStatus(s1, CacheState.STREAMING);
                                flag = true;
                            } else
                            {
                            	owner.cacheService.setStatus(s1, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if(owner.audioService.isPaused())
                        {
                        	owner.cacheService.setStatus(s1, CacheState.PAUSED);
                            flag = true;
                        }
                }

            } else
            {
                // Without a playback service, only the cached flags are checked, by the same
                // keep-cached and local-file rule; no status or download changes are made.
                int k = owner.playlist.size();
                int l = 0;
                do
                {
                    if(l >= k || isCancelled())
                        break;
                    AudioItem audioitem1 = owner.playlist.getItem(l);
                    if(audioitem1 == null)
                    {
                        l++;
                        continue;
                    }
                    String s = audioitem1.getKey();
                    if(!owner.cacheService.hasItem(s))
                    {
                        l++;
                        continue;
                    }
                    CacheItem cacheitem = owner.cacheService.getItem(s);
                    if(!cacheitem.isCached())
                    {
                        l++;
                        continue;
                    }
                    if(!flag1 || !owner.isCachedLocally(s))
                    {
                        owner.cacheService.setCached(s, false);
                        flag = true;
                    }
                    l++;
                } while(true);
            }
        }
        // True whenever any setCached or setStatus call was made, even one that wrote the value
        // the entry already had.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // Skipped after cancellation; the adapter is notified only when the background pass
        // reported a write.
        if(!isCancelled() && ((Boolean)obj).booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)owner.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
