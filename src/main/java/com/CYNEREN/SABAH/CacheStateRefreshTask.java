/*
 * Off the UI thread, brings each playlist item's cache entry in line with what Audio140648's audio
 * service is doing, and reports whether any entry changed. doInBackground clears cached flags that
 * are not to be kept, starts queued downloads, stops stale playing or streaming entries, and marks
 * the current item's live state. onPostExecute then refreshes the list adapter only after an
 * uncancelled run that changed something.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask
    extends AsyncTask<Void , Void , Boolean> {
 /**
  * Must be assigned before execute, since doInBackground reads it at once.
  */
 Audio140648 activity;

 @Override
 protected Boolean doInBackground( Void... parameters ) {
   boolean changed = false;
   // Without a playlist or a cache service there is nothing to reconcile, so the result is false.
   if ( activity.playlist == null ||
       activity.cacheService == null ) return changed;
   boolean keepCache = PlaybackPrefs.isKeepCachedEnabled();
   boolean queueEnabled = PlaybackPrefs.isDownloadQueuedEnabled();
   if ( activity.audioService != null ) {
     boolean isCurrentPlaylist = activity.playlist.isSameList(
         activity.audioService.getPlaylist() );
     // When the service plays another list, AudioItem.empty() is compared instead, so no item of
     // this list counts as current.
     AudioItem item = isCurrentPlaylist ?
         activity.audioService.getCurrentItem() : AudioItem.empty();
     int size = activity.playlist.size();
     // isCancelled is checked on every pass, so a cancel stops the scan between items.
     for ( int i = 0;
           i < size && !isCancelled();
           i++ ) {
       AudioItem audioItem =
           activity.playlist.getItem( i );
       if ( audioItem != null ) {
         String key = audioItem.getKey();
         boolean isCurrentItem = AudioItem.isSame( audioItem, item );
         if ( activity.cacheService.hasItem( key )) {
           CacheItem cacheItem =
               activity.cacheService.getItem( key );
           // The cached flag is kept only when the keep-cache preference is on and isCached
           // allows the key.
           if ( cacheItem.isCached() &&
               !(keepCache &&
                   Audio140648.isCached(activity, key))) {
             activity.cacheService
                 .setCached( key, false );
             changed = true;
           }
           // A queued item goes to the download branch only when the queue is enabled. Entries
           // marked PLAYING or STREAMING reach the second branch and become STOPPED unless they
           // are this list's current item. Starting a download leaves changed as it was.
           CacheState cacheState = cacheItem.getState();
           // A queued cacheable item that is not a live stream starts downloading, but only while
           // the download queue is enabled.
           if (queueEnabled &&
               cacheState ==
                   CacheState.QUEUED ) {
             if ( audioItem.isCacheable() &&
                 !audioItem.getType().isLiveStream()) {
               activity.cacheService
                   .startDownload( audioItem.getKey() , false , false );
             }
           } else if (cacheState ==
               CacheState.PLAYING ||
               cacheState ==
                   CacheState.STREAMING) {
             if (!isCurrentPlaylist ||
                 !isCurrentItem) {
               activity.cacheService.
                   setStatus( key, CacheState.STOPPED );
               changed = true;
             }
           }
         }
         // This check runs whether or not the cache has the key. It sets changed whenever the
         // service is playing or paused, even if the status already matched. A stopped service
         // leaves the entry alone.
         if ( isCurrentPlaylist && isCurrentItem ) {
           if ( activity.audioService.isPlaying() ) {
             if ( activity.audioService.isStreaming() ) {
               activity.cacheService.setStatus(key ,
                   CacheState.STREAMING);
             } else {
               activity.cacheService.setStatus(key ,
                   CacheState.PLAYING);
             }
             changed = true;
           } else {
             if ( activity.audioService.isPaused()) {
               activity.cacheService.setStatus(key ,
                   CacheState.PAUSED);
               changed = true;
             }
           }
         }
       }
     }
   } else {
       // Without an audio service nothing counts as current, so only the cached-flag pass runs.
       int size = activity.playlist.size();
       for (int i = 0;
            i < size &&
                !isCancelled(); i++ ){
         AudioItem audioItem =
             activity.playlist.getItem(i );
         if (audioItem != null){
           String key = audioItem.getKey();
           if (activity.cacheService
               .hasItem(key)){
             CacheItem cacheItem =
                 activity.cacheService.getItem(key );
             if (cacheItem.isCached() &&
                 !(keepCache && Audio140648
                     .isCached(activity, key))){
               activity.cacheService.setCached(
                   key , false);
               changed = true;
             }
           }
         }
     }
   }
   return new Boolean(changed);
 }

 @Override
 protected void onCancelled(){
 }

 @Override
 protected void onPostExecute(Boolean changed) {
   // A cancelled run, or one that changed nothing, leaves the list as it is.
   if ( !isCancelled() &&
       changed.booleanValue() ) {
     BaseAdapter adapter =
         ( BaseAdapter ) activity
             .getListAdapter();
     if ( adapter != null ) {
       adapter.notifyDataSetChanged();
     }
   }
 }
}
