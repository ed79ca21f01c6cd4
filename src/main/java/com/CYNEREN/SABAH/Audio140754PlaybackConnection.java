package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio140754PlaybackConnection implements ServiceConnection
{
  final Audio140754 audio;
  
  Audio140754PlaybackConnection(final Audio140754 audio) {
    this.audio = audio;
  }
  
  /**
   * On connect, the activity's playlist and the service's playlist are aligned before any pending
   * sync runs.
   */
  @Override
  public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
    // get service object
    audio.audioService = (AudioService)((ServiceBinder)binder).getService();
    audio.connectionActive = true;
        
    audio.updateSeekBar();
    
    // handle a paused service
    // A paused service starts the blinking time label so the activity reflects the pause.
    if (audio.audioService.getState() == PlayerState.Paused) {
      audio.progressTicker.start();
    }
    
    // set state based on service
    if (audio.playlist != null && audio.audioService != null) {
      final Playlist servicePlaylist = audio.audioService.getPlaylist();
      // A service with a non-empty playlist wins. The activity adopts it when it holds the same
      // list and repoints its adapter. Otherwise the service takes the activity's playlist.
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        if (audio.playlist.isSameList(servicePlaylist) == true) {
          audio.playlist = servicePlaylist;
          audio.audioService.refresh();
          
          final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.refresh();
      }
      
      // A pending sync runs only after the playlist is settled.
      if (audio.needsSync == true) {
        audio.savePlaylist();
        audio.updateListAdapter(audio.getListView());
      }
    }
    audio.updateShuffleIndicator(audio.getShuffleMode());
    audio.updateRepeatIndicator(audio.getRepeatMode());
  }
  
  @Override
  public final void onServiceDisconnected(final ComponentName componentName) {
    // Only the flag is cleared. The audioService reference is kept.
    audio.connectionActive = false;
  }
}
