/*
 * Connects Audio140649 to the audio service. On connect it stores the service, refreshes the seek
 * bar and restarts the refresh timer for a paused player. It then reconciles the playlists,
 * refreshes the list when needsListRefresh is set, and updates the shuffle and repeat indicators.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection
 implements ServiceConnection {
 final Audio140649 activity;

 PlaybackConnection(Audio140649 activity){
  this.activity = activity;
 }

 @Override
 public void onServiceConnected(ComponentName name, IBinder service) {
   activity.audioService = (AudioService) ((ServiceBinder) service).getService();
   activity.serviceBound = true;
   activity.refreshSeekBar();
   if ( activity.audioService.getState() == PlayerState.Paused ) {
     activity.refreshTimer.start();
   }
   if ( activity.playlist != null &&
       activity.audioService != null ) {
     Playlist playlist = activity.audioService.getPlaylist();
     // An empty service takes the activity's playlist.
     if ( playlist == null || playlist.size() == 0 ) {
       activity.audioService.setPlaylist( activity.playlist );
       activity.audioService.refresh();
       activity.audioService.setAutoResume(false);
     } else if ( activity.playlist.equalsPlaylist( playlist ) ) {
       activity.playlist = playlist;
       activity.audioService.refresh();
       activity.audioService.setAutoResume(false);
       PlaylistAdapter playlistAdapter =
           ( PlaylistAdapter ) activity.getListAdapter();
       if ( playlistAdapter != null ) {
         playlistAdapter.setPlaylist( playlist );
       }
     }
     // Reached only when the activity has a playlist; the flag is cleared after the update so the
     // refresh happens once.
     if ( activity.needsListRefresh ) {
       activity.updateListAdapter(activity.getListView());
       activity.needsListRefresh = false;
     }
   }
   activity.updateShuffleIndicator(activity.getShuffleMode());
   activity.updateRepeatIndicator(activity.getRepeatMode());
 }
 @Override
 public void onServiceDisconnected( ComponentName name ) {
  activity.serviceBound = false;
 }
}
