/*
 * Off the UI thread, brings each playlist item's cache entry in Audio140647 in line with the audio
 * service. It returns whether anything changed so that onPostExecute can refresh the list adapter.
 * Cached flags are cleared unless keep-cache is on and keepCachedItem approves the key. Playing or
 * streaming entries that are not current become STOPPED, and the current item takes its live
 * state.
 */
package com.CYNEREN.SABAH;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SyncCacheStatesTask
    extends AsyncTask<Void , Void , Boolean> {
 /**
  * Has to be set before execute, since doInBackground reads it straight away.
  */
 Audio140647 player;

 @Override
 protected Boolean doInBackground( Void... parameters ) {
   boolean changed = false;
   // With no playlist or no cache service, the result is false and nothing is touched.
   if ( player.playlist == null ||
       player.cacheService == null ) return changed;
   boolean keepCache = PlaybackPrefs.isKeepCachedEnabled();
   boolean queueEnabled = PlaybackPrefs.isDownloadQueuedEnabled();
   if ( player.audioService != null ) {
     boolean isCurrentPlaylist =
         player.playlist.isSameList( player.audioService.getPlaylist() );
     // If the service is on another playlist, isCurrentPlaylist is false and AudioItem.empty() is
     // compared, so no item matches.
     AudioItem currentItem =
         isCurrentPlaylist ? player.audioService.getCurrentItem(): AudioItem.empty();
     int size = player.playlist.size();
     for ( int i = 0; i < size && !isCancelled(); i++ ) {
       AudioItem audioItem = player.playlist.getItem( i );
       if ( audioItem != null ) {
         String key = audioItem.getKey();
         boolean isCurrentItem = AudioItem.isSame( audioItem , currentItem );
         if ( player.cacheService.hasItem( key ) ) {
           CacheItem cacheItem =
               player.cacheService.getItem( key );
           // With keepCache off, every cached entry is uncached and changed becomes true. With it
           // on, only the keys that keepCachedItem rejects are uncached.
           if ( cacheItem.isCached() &&
               !( keepCache && player.keepCachedItem( key ) ) ) {
             player.cacheService.setCached( key , false );
             changed = true;
           }
           CacheState cacheState = cacheItem.getState();
           // With the download queue enabled, a queued cacheable item that is not a live stream
           // starts downloading.
           if ( queueEnabled &&
               cacheState == CacheState.QUEUED ) {
             if ( audioItem.isCacheable() &&
                 !audioItem.getType().isLiveStream() ) {
               player.cacheService
                   .startDownload( audioItem.getKey() , false , false );
             }
           } else if ( cacheState ==
               CacheState.PLAYING ||
               cacheState == CacheState.STREAMING ) {
             if ( !isCurrentPlaylist || !isCurrentItem ) {
               player.cacheService
                   .setStatus( key , CacheState.STOPPED );
               changed = true;
             }
           }
         }
         // This check sits outside the hasItem test and sets changed for every playing or paused
         // current item, even when its status already matched.
         if ( isCurrentPlaylist && isCurrentItem ) {
           if ( player.audioService.isPlaying() ) {
             if ( player.audioService.isStreaming() ) {
               player.cacheService.setStatus( key ,
                   CacheState.STREAMING );
             } else {
               player.cacheService.setStatus( key ,
                   CacheState.PLAYING );
             }
             changed = true;
           } else if ( player.audioService.isPaused() ) {
             player.cacheService
                 .setStatus( key , CacheState.PAUSED );
             changed = true;
           }
         }
       }
     }
   } else {
     // With no audio service no state changes are made; only the cached flags are checked.
     int size = player.playlist.size();
     for ( int i = 0; i < size && !isCancelled(); i++ ) {
       AudioItem audioItem = player.playlist.getItem( i );
       if ( audioItem != null ) {
         String key = audioItem.getKey();
         if ( player.cacheService.hasItem( key ) ) {
           CacheItem cacheItem =
               player.cacheService.getItem( key );
           if ( cacheItem.isCached() &&
               !( keepCache && player.keepCachedItem( key ) ) ) {
             player.cacheService.setCached( key , false );
             changed = true;
           }
         }
       }
     }
   }
   return new Boolean( changed );
 }

 @Override
 protected void onCancelled() {
 }

 @Override
 protected void onPostExecute( Boolean parameter ){
   // A cancelled or unchanged run skips the adapter notification.
   if ( !isCancelled() &&
       parameter.booleanValue() ) {
     BaseAdapter listAdapter =
         ( BaseAdapter ) player.getListAdapter();
     if ( listAdapter != null ) {
       listAdapter.notifyDataSetChanged();
     }
   }
 }
}
