package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists.
 */
final class Audio140650ServiceConnection
 implements ServiceConnection {
 final Audio140650 activity;
 Audio140650ServiceConnection(Audio140650 activity){
  this.activity = activity;
 }
 @Override
 public void onServiceConnected(ComponentName name, IBinder service){
  activity.audioService = (AudioService) ((ServiceBinder) service).getService();
  // The bound flag is set before the seek bar update, which reads the service.
  activity.serviceBound = true;
  activity.updateSeekBar();
  // A paused player sends no progress, so the elapsed time starts blinking here.
  if (activity.audioService.getState() == PlayerState.Paused){
   activity.startTimeBlink();
  }
  if (activity.playlist != null){
   Playlist serviceList = activity.audioService.getPlaylist();
   // A service with no tracks takes this activity's playlist; with equal contents the activity
   // adopts the service's instance so both share one object.
   if (serviceList == null || serviceList.size() == 0){
    activity.audioService.setPlaylist(activity.playlist);
    activity.audioService.refresh();
   } else if (activity.playlist.equalsPlaylist(serviceList)){
    activity.playlist = serviceList;
    activity.audioService.refresh();
    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
    if (adapter != null){
     adapter.setPlaylist(serviceList);
    }
   }
   if (activity.needsListRefresh){
    activity.updateListAdapter(activity.getListView());
   }
  }
  activity.updateModeIcons();
 }
 @Override
 public void onServiceDisconnected(ComponentName name){
  // Only the flag changes; audioService keeps its last value.
  activity.serviceBound = false;
 }
}
