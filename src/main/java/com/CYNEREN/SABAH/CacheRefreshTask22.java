/*
 * Walks an Audio140667 activity's playlist in the background and brings each item's cache-service
 * entry in line with the preferences and with what the audio service is doing. doInBackground
 * returns a Boolean that onPostExecute reads to decide whether to redraw the list. No constructor
 * assigns the activity, so it must be set before the task runs. Both loops check for cancellation
 * before each item.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask22
  extends AsyncTask
{
  /**
   * Must be non-null before execution; doInBackground dereferences it with no check.
   */
  Audio140667 activity;
  
  // Clears stale cache flags and syncs each item's cache state with the playback service.
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // With no playlist or no cache service there is nothing to reconcile, so the result is false
    // and the list is not redrawn.
    if ((this.activity.playlist != null) && (this.activity.cacheService != null))
    {
      boolean cacheCheckEnabled = PlaybackPrefs.isKeepCachedEnabled();
      boolean queueCheckEnabled = PlaybackPrefs.isDownloadQueuedEnabled();
      if (this.activity.audioService != null)
      {
        // Only when the service holds this same playlist can an item here be the service's current
        // item.
        boolean isCurrentPlaylist = this.activity.playlist.isSameList(this.activity.audioService.getPlaylist());
        AudioItem currentItem;
        if (isCurrentPlaylist) {
          currentItem = this.activity.audioService.getCurrentItem();
        } else {
          // For another playlist, each item is compared with AudioItem.empty() instead of the
          // service's current item.
          currentItem = AudioItem.empty();
        }
        int count = this.activity.playlist.size();
        changed = false;
        // A cancel stops the walk before the next index, and changed then covers only the items
        // already visited.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            boolean isCurrentItem = AudioItem.isSame(item, currentItem);
            if (this.activity.cacheService.hasItem(url))
            {
              CacheItem cacheItem = this.activity.cacheService.getItem(url);
              // The cached flag is cleared unless keep-cached is on and isDifferentFromLastHtml is
              // true for the URL; with the preference off, every cached entry is cleared.
              if ((cacheItem.isCached()) && (!((cacheCheckEnabled) && (this.activity.isDifferentFromLastHtml(url)))))
              {
                this.activity.cacheService.setCached(url, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // With download-queued on, a QUEUED cacheable item that isCached reports as missing
              // starts a download; this path never sets changed.
              if ((queueCheckEnabled) && (state == CacheState.QUEUED))
              {
                if ((item.isCacheable()) && (!this.activity.isCached(url))) {
                  this.activity.cacheService.startDownload(item.getUri(), false, false);
                }
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrentItem)))
              {
                // Reached for a PLAYING or STREAMING entry that is not the service's current item;
                // a QUEUED entry with the preference on never gets here.
                this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // Runs even without a cache entry, so the current item's status follows the service:
            // streaming, playing or paused; a stopped service leaves it alone.
            if ((isCurrentPlaylist) && (isCurrentItem)) {
              if (this.activity.audioService.isPlaying())
              {
                if (this.activity.audioService.isStreaming())
                {
                  this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.activity.audioService.isPaused())
              {
                this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no audio service, only the cached-flag rule applies; statuses and queued downloads
        // stay as they are.
        int count = this.activity.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            if ((this.activity.cacheService.hasItem(url)) && (this.activity.cacheService.getItem(url).isCached()) && (!((cacheCheckEnabled) && (this.activity.isDifferentFromLastHtml(url)))))
            {
              this.activity.cacheService.setCached(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    // Boxed so onPostExecute can cast the Object result back to Boolean.
    return new Boolean(changed);
  }
  
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // A cancelled task or an unchanged list skips notifyDataSetChanged.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
