package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that prunes removable cache entries and brings cache states in
 * line with playback; true means the list needs a redraw.
 */
final class CacheRefreshTask8 extends AsyncTask<Object, Object, Boolean> {

   Audio140766       activity;

   @Override
   protected final Boolean doInBackground(Object[] arg0) {
      boolean cacheUpdated = false;

      // Returns false without touching the cache when the playlist or cache service is not
      // available yet.
      if ((activity.playlist == null) || (activity.cacheService == null)) {
         return new Boolean(cacheUpdated);
      }

      boolean keepCache = PlaybackPrefs.a();
      boolean cacheAll = PlaybackPrefs.b();

      if (activity.audioService != null) {
         boolean isCurrentPlaylist = activity.playlist.b(activity.audioService
               .t());
         AudioItem current = isCurrentPlaylist ? activity.audioService.z() : AudioItem.a();
         int i = 0;
         // Cancellation is checked before each item so a stale pass stops early; null entries are
         // skipped.
         for (int len = activity.playlist.c(); (i < len) && !isCancelled(); ++i) {
            AudioItem item = activity.playlist.b(i);
            if (item == null) {
               continue;
            }

            String path = item.b();
            boolean isCurrentItem = item.a(current);

            if (activity.cacheService.b(path)) {
               CacheItem cache = activity.cacheService.a(path);

               // Protected items survive removal only while keepCache is on.
               if (cache.c()
                     && !(keepCache && Audio140766.isItemProtected(activity, path))) {
                  cacheUpdated = true;
                  activity.cacheService.a(path, false);
               }

               // The state is read after a possible removal above
               CacheState state = cache.b();

               if (cacheAll && (state == CacheState.QUEUED)) {
                  if (item.l() && (!item.e().b())) {
                     activity.cacheService.a(item.b(), false, false);
                  }
               } else if ((state == CacheState.PLAYING)
                     || (state == CacheState.STREAMING)) {
                  // A PLAYING or STREAMING mark on anything but the service's current item is
                  // reset to STOPPED.
                  if ((!isCurrentPlaylist) || (!isCurrentItem)) {
                     activity.cacheService.a(path, CacheState.STOPPED);
                     cacheUpdated = true;
                  }
               }
            }

            // Mirror the service's playback state onto the current item
            if (isCurrentPlaylist && isCurrentItem) {
               // PAUSED is written only when not playing; if neither holds, the state is left as
               // it is.
               if (activity.audioService.B()) {
                  if (activity.audioService.F()) {
                     activity.cacheService.a(path,
                           CacheState.STREAMING);
                  } else {
                     activity.cacheService.a(path,
                           CacheState.PLAYING);
                  }
                  cacheUpdated = true;
               } else if (activity.audioService.C()) {
                  activity.cacheService
                        .a(path, CacheState.PAUSED);
                  cacheUpdated = true;
               }
            }
         }
      } else {
         // Without an audio service only pruning runs, and playback states stay untouched.
         int i = 0;
         for (int len = activity.playlist.c(); (i < len) && !isCancelled(); ++i) {
            AudioItem item = activity.playlist.b(i);
            if (item == null) {
               continue;
            }

            String path = item.b();

            if (activity.cacheService.b(path)) {
               CacheItem cache = activity.cacheService.a(path);

               boolean canRemove = cache.c()
                     && (!(keepCache && Audio140766.isItemProtected(activity, path)));
               if (canRemove) {
                  cacheUpdated = true;
                  activity.cacheService.a(path, false);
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
      // Cancelled or unchanged passes skip the redraw.
      if (isCancelled() || !cacheUpdated) {
         return;
      }

      BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
      if (listAdapter != null) {
         listAdapter.notifyDataSetChanged();
      }
   }

}
