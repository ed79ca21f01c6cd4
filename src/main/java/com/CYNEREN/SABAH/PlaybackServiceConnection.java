/*
 * Connects Audio140648 to the audio service. It stores the service, refreshes the playback UI and
 * starts the time blink when the player is paused. It then syncs the playlists, replays a pending
 * list restore, and finally updates the mode indicators.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
 implements ServiceConnection {
 final Audio140648 activity;

 PlaybackServiceConnection(Audio140648 activity){
  this.activity = activity;
 }

 @Override
 public void onServiceConnected(ComponentName name,
     IBinder service){
  activity.audioService = (AudioService) ((ServiceBinder)service)
      .getService();
  activity.serviceBound = true;
  activity.refreshPlaybackUi();
  Audio140648.isPlaybackLogEnabled();
  if (activity.audioService.getState()
      == PlayerState.Paused){
   Audio140648.startTimeBlink(activity);
  }
  if (activity.playlist != null &&
      activity.audioService != null){
   Playlist serviceList = activity.audioService.getPlaylist();
   // A service with no tracks takes this activity's playlist.
   if (serviceList == null ||
       serviceList.size() == 0 ){
    activity.audioService
        .setPlaylist(activity.playlist);
    activity.audioService.refresh();
    activity.audioService.setAutoResume(false);
   } else {
    // If the service already holds an equal playlist, the activity and its adapter adopt the
    // service's instance so they share one object. An unequal playlist is left untouched on both
    // sides.
    if (activity.playlist.equalsPlaylist(serviceList)){
     activity.playlist = serviceList;
     activity.audioService.refresh();
     activity.audioService.setAutoResume(false);
     Audio140648.isPlaybackLogEnabled();
     PlaylistAdapter adapter = (PlaylistAdapter)
         activity.getListAdapter();
     if (adapter != null){
      adapter.setPlaylist(serviceList);
     }
    }
   }
   Audio140648.isPlaybackLogEnabled();
   // The restore happens only when the activity has a playlist, and the flag is cleared after the
   // list refresh so it runs once.
   if (activity.restorePending){
    Audio140648.refreshList(activity, activity.getListView());
    Audio140648.clearRestorePending(activity);
   }
  }
  Audio140648.updateModeIndicators(activity);
 }

 @Override
 public void onServiceDisconnected(
     ComponentName name){
  activity.serviceBound = false;
 }
}
