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
    Audio140754.access$4000();
    // A paused service gets access$6800 so the activity reflects the pause.
    if (audio.audioService.getState() == PlayerState.Paused) {
      Audio140754.access$6800(audio);
    }
    
    // set state based on service
    if (audio.playlist != null && audio.audioService != null) {
      final Playlist servicePlaylist = audio.audioService.getPlaylist();
      // A service with a non-empty playlist wins. The activity adopts it when they differ and
      // repoints its adapter. Otherwise the service takes the activity's playlist.
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        if (audio.playlist.differsFrom(servicePlaylist) == true) {
          audio.playlist = servicePlaylist;
          audio.audioService.refresh();
          
          audio.audioService.setClient(Audio140754.access$4800());
          Audio140754.access$4800();
          
          final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.refresh();
        
        audio.audioService.setClient(Audio140754.access$4800());
      }
      
      Audio140754.access$4800();
      // A pending sync runs only after the playlist is settled.
      if (audio.needsSync == true) {
        Audio140754.access$7600(audio);
        Audio140754.access$7700(audio);
      }
    }
    Audio140754.access$7100(audio);
  }
  
  @Override
  public final void onServiceDisconnected(final ComponentName componentName) {
    // Only the flag is cleared. The audioService reference is kept.
    audio.connectionActive = false;
  }
}
