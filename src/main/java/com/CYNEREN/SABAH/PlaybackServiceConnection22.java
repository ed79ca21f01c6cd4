/*
 * Handles binding of an Audio140668 activity to the playback service. On connect it stores the
 * service, raises serviceBound and refreshes the playback UI. It then reconciles playlists: a
 * non-empty service playlist equal to the activity's replaces the activity's instance, and a null
 * or empty one receives the activity's. Shuffle and repeat icons are redrawn last; disconnect only
 * lowers serviceBound.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection22
  implements ServiceConnection
{
  final Audio140668 activity;
  
  PlaybackServiceConnection22(Audio140668 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.activity.serviceBound = true;
    this.activity.refreshPlaybackUi();
    // A service already paused starts progressTicker at once.
    if (this.activity.audioService.getState() == PlayerState.Paused) {
      this.activity.progressTicker.start();
    }
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist playlist = this.activity.audioService.getPlaylist();
      if ((playlist != null) && (playlist.size() != 0))
      {
        // A different non-empty playlist in the service is left alone: neither side changes and no
        // refresh or auto-resume call is made.
        if (this.activity.playlist.isSameList(playlist))
        {
          // Adopting the service's instance keeps the activity and adapter on the same object the
          // service updates.
          this.activity.playlist = playlist;
          this.activity.audioService.refresh();
          this.activity.audioService.setAutoResume(false);
          PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(playlist);
          }
        }
      }
      else
      {
        // An empty service gets the activity's list, with auto-resume turned off.
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
        this.activity.audioService.setAutoResume(false);
      }
      // needsInitialSync binds the list adapter once the playlist has been settled above.
      if (this.activity.needsInitialSync)
      {
        this.activity.bindListAdapter(this.activity.getListView());
      }
    }
    this.activity.updateShuffleIcon(this.activity.getShuffleMode());
    this.activity.updateRepeatIcon(this.activity.getRepeatMode());
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.activity.serviceBound = false;
  }
}
