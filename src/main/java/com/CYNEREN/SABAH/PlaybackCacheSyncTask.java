/*
 * Reconciles the owner's playlist with its cache service on a worker thread. Stale cached flags
 * are cleared according to the keep-cached setting and the on-disk check, and queued items are
 * downloaded when the setting allows. Entries are marked STOPPED, PLAYING, STREAMING or PAUSED to
 * match the playback service. doInBackground returns whether it wrote anything, and onPostExecute
 * uses that to decide on a list refresh. The owner field has no constructor and must be assigned
 * before execute.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the playback service's state.
final class PlaybackCacheSyncTask extends AsyncTask
{
    Audio140660 owner;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // If either the playlist or the cache service is absent, the result is false and no entry
        // is touched.
        if(owner.playlist == null || owner.audioCacheService == null)
        {
            if(owner.playlist != null)
            {
                AudioCacheService audiocacheservice = owner.audioCacheService;
            }
        } else
        {
            boolean flag1 = PlaybackPrefs.isKeepCachedEnabled();
            boolean flag2 = PlaybackPrefs.isDownloadQueuedEnabled();
            if(owner.audioService != null)
            {
                // Matching against the service's current item happens only when both play the same
                // list; otherwise every item is compared with AudioItem.empty().
                boolean flag3 = owner.playlist.isSameList(owner.audioService.getPlaylist());
                AudioItem audioitem;
                if(flag3)
                    audioitem = owner.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int i = owner.playlist.size();
                // The loop ends early once the task is cancelled, and null playlist slots are
                // passed over.
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = owner.playlist.getItem(j);
                    if(audioitem1 == null)
                        continue;
                    String s = audioitem1.getKey();
                    boolean flag4 = AudioItem.isSame(audioitem1, audioitem);
                    if(owner.audioCacheService.hasItem(s))
                    {
                        CacheItem cacheitem = owner.audioCacheService.getItem(s);
                        // Cached is set to false unless keep-cached is on and isCachedOnDisk
                        // confirms the file; for example, keep-cached off clears every cached
                        // entry.
                        if(cacheitem.isCached() && (!flag1 || !owner.isCachedOnDisk(s)))
                        {
                            owner.audioCacheService.setCached(s, false);
                            flag = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // A queued entry is downloaded only with the queued-download setting on
                        // and only for a cacheable, non-asset item.
                        if(flag2 && cachestate == CacheState.QUEUED)
                        {
                            if(audioitem1.isCacheable() && !audioitem1.isAsset())
                                owner.audioCacheService.startDownload(audioitem1.getKey(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                        {
                            // Stale PLAYING or STREAMING marks on items other than the service's
                            // current one in this list become STOPPED.
                            owner.audioCacheService.setStatus(s, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // Applied after the checks above and even for keys the cache does not hold, so
                    // the current item ends as STREAMING, PLAYING or PAUSED; a service in none of
                    // those states leaves it unchanged.
                    if(flag3 && flag4)
                        if(owner.audioService.isPlaying())
                        {
                            if(owner.audioService.isStreaming())
                            {
                                owner.audioCacheService.setStatus(s, CacheState.STREAMING);
                                flag = true;
                            } else
                            {
                                owner.audioCacheService.setStatus(s, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if(owner.audioService.isPaused())
                        {
                            owner.audioCacheService.setStatus(s, CacheState.PAUSED);
                            flag = true;
                        }
                }
            } else
            {
                // With no playback service only cached flags are revisited, by the same
                // keep-cached and on-disk rule.
                int k = owner.playlist.size();
                for(int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = owner.playlist.getItem(l);
                    if(audioitem2 == null)
                        continue;
                    String s1 = audioitem2.getKey();
                    if(!owner.audioCacheService.hasItem(s1))
                        continue;
                    CacheItem cacheitem1 = owner.audioCacheService.getItem(s1);
                    if(!cacheitem1.isCached())
                        continue;
                    if(!flag1 || !owner.isCachedOnDisk(s1))
                    {
                        owner.audioCacheService.setCached(s1, false);
                        flag = true;
                    }
                }
            }
        }
        // True if any setCached or setStatus call happened, including writes of an unchanged
        // value.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // Nothing is refreshed after cancellation or when the background pass wrote nothing.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)owner.getListAdapter();
            if(baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
