/*
 * Keeps the activity's cache entries in line with its playlist and the playback service, off the
 * UI thread. doInBackground walks the playlist once and, for each entry the cache service knows,
 * clears the cached flag unless kept-cache files are to be kept. When the player service is bound,
 * it also queues downloads, stops stale playing entries and copies the service's play state onto
 * the current item. The result says whether anything changed, and onPostExecute then refreshes the
 * list adapter on the UI thread. The activity field has to be assigned before execute, because
 * doInBackground reads it without a null check.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask8 extends AsyncTask<Object, Object, Boolean> {

   Audio140766       activity;

   @Override
   protected final Boolean doInBackground(Object[] arg0) {
      boolean cacheUpdated = false;

      // With no playlist or no cache service there is nothing to compare, so the task reports no
      // change.
      if ((activity.playlist == null) || (activity.cacheService == null)) {
         return new Boolean(cacheUpdated);
      }

      boolean keepCache = PlaybackPrefs.isKeepCachedEnabled();
      boolean cacheAll = PlaybackPrefs.isDownloadQueuedEnabled();

      if (activity.audioService != null) {
         boolean isCurrentPlaylist = activity.playlist.isSameList(activity.audioService
               .getPlaylist());
         // Only when the activity shows the service's own playlist can one of its items be the
         // playing one; otherwise every item is compared against an empty item.
         AudioItem current = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
         int i = 0;
         // Cancellation is checked before each item, so a cancelled task stops partway through the
         // list.
         for (int len = activity.playlist.size(); (i < len) && !isCancelled(); ++i) {
            AudioItem item = activity.playlist.getItem(i);
            if (item == null) {
               continue;
            }

            String path = item.getUri();
            boolean isCurrentItem = AudioItem.isSame(item, current);

            if (activity.cacheService.hasItem(path)) {
               CacheItem cache = activity.cacheService.getItem(path);

               // The flag is cleared unless both the keep-cached preference is on and the activity
               // still reports the file as cached.
               if (cache.isCached()
                     && !(keepCache && activity.isCached(path))) {
                  cacheUpdated = true;
                  activity.cacheService.setCached(path, false);
               }

               // The state is read after a possible removal above
               CacheState state = cache.getState();

               // With download-all enabled, a QUEUED entry starts downloading only if its item is
               // cacheable and not already cached.
               if (cacheAll && (state == CacheState.QUEUED)) {
                  if (item.isCacheable() && (!activity.isCached(path))) {
                     activity.cacheService.startDownload(item.getUri(), false, false);
                  }
               } else if ((state == CacheState.PLAYING)
                     || (state == CacheState.STREAMING)) {
                  // Any entry still marked PLAYING or STREAMING that is not the service's current
                  // item is left over from an earlier track, so it is set to STOPPED.
                  if ((!isCurrentPlaylist) || (!isCurrentItem)) {
                     activity.cacheService.setStatus(path, CacheState.STOPPED);
                     cacheUpdated = true;
                  }
               }
            }

            // Mirror the service's playback state onto the current item
            if (isCurrentPlaylist && isCurrentItem) {
               if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                     activity.cacheService.setStatus(path,
                           CacheState.STREAMING);
                  } else {
                     activity.cacheService.setStatus(path,
                           CacheState.PLAYING);
                  }
                  cacheUpdated = true;
               } else if (activity.audioService.isPaused()) {
                  activity.cacheService
                        .setStatus(path, CacheState.PAUSED);
                  cacheUpdated = true;
               }
            }
         }
      } else {
         // Without a bound player service only the cached-flag cleanup runs; play states are left
         // as they are.
         int i = 0;
         for (int len = activity.playlist.size(); (i < len) && !isCancelled(); ++i) {
            AudioItem item = activity.playlist.getItem(i);
            if (item == null) {
               continue;
            }

            String path = item.getUri();

            if (activity.cacheService.hasItem(path)) {
               CacheItem cache = activity.cacheService.getItem(path);

               boolean canRemove = cache.isCached()
                     && (!(keepCache && activity.isCached(path)));
               if (canRemove) {
                  cacheUpdated = true;
                  activity.cacheService.setCached(path, false);
               }
            }
         }
      }

      return new Boolean(cacheUpdated);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Boolean cacheUpdated) {
      // A cancelled or no-op run leaves the list alone, which avoids a needless redraw.
      if (isCancelled() || !cacheUpdated) {
         return;
      }

      BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
      if (listAdapter != null) {
         listAdapter.notifyDataSetChanged();
      }
   }

}
