/*
 * Handles binding of an Audio140667 activity to the playback service. On connect it stores the
 * service, raises serviceConnected, refreshes the seek bar and starts blinking if playback is
 * paused. Playlists are then reconciled: a matching non-empty service playlist replaces the
 * activity's, and a null or empty one is filled from the activity. Indicators are updated last;
 * disconnect only clears serviceConnected.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3
  implements ServiceConnection
{
  final Audio140667 activity;
  
  PlaybackServiceConnection3(Audio140667 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.activity.serviceConnected = true;
    this.activity.refreshSeekBar();
    if (this.activity.audioService.getState() == PlayerState.Paused) {
      this.activity.startProgressBlink();
    }
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist playlist = this.activity.audioService.getPlaylist();
      if ((playlist != null) && (playlist.size() != 0))
      {
        // A non-empty but different service playlist leaves both sides untouched, with no refresh
        // or auto-resume change.
        if (this.activity.playlist.isSameList(playlist))
        {
          // Both the activity and the adapter switch to the service's instance.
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
        // An empty service receives the activity's playlist, refreshed with auto-resume off.
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
        this.activity.audioService.setAutoResume(false);
      }
      // pendingAutoPlay makes the list view be populated now that the playlist is settled.
      if (this.activity.pendingAutoPlay)
      {
        this.activity.populateList(this.activity.getListView());
      }
    }
    this.activity.updateIndicators();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.activity.serviceConnected = false;
  }
}
