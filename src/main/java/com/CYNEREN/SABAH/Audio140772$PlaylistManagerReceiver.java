/*
 * Receives the playlist manager's broadcasts for Audio140772. A loaded or expanded playlist is
 * taken from the manager's static current-playlist slot, given the stored repeat and shuffle
 * modes, synced with the audio service and shown in the list. A missing saved playlist starts an
 * expansion, and expansion results or errors hide the progress spinner. It works directly on the
 * activity's fields and is registered only between the activity's onStart and onStop.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140772$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Audio140772 activity;

  public Audio140772$PlaylistManagerReceiver(Audio140772 audio140772)
  {
    this.activity = audio140772;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean updateService = true;
    String action = intent.getAction();
    if (Audio140772.BROADCAST_PLAYLIST_LOADED.equals(action))
    {
      // Afterwards the service is handed the list directly only when it is bound and holds either
      // no playlist or the same list; a service playing another list keeps it.
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null)
          && (!activity.audioService.getPlaylist().isSameList(activity.playlist)))) {
        updateService = false;
      }
      RepeatMode mode = activity.getRepeatMode();
      PlayOrder shuffleMode = activity.getShuffleMode();
      Playlist playlist = Audio140772_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        // The stored modes override whatever repeat and play order the loaded list carried.
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(mode);
        activity.playlist.setPlayOrder(shuffleMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.populateList(activity.getListView());
        activity.updateIndicators();
        // A loaded list is saved back through the manager, then the controls refresh, and blinking
        // restarts if the service is paused on this list.
        activity.savePlaylist();
        if (updateService)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
        activity.refreshPlayback();
        if ((activity.audioService != null) && (activity.isPlayingPlaylist()) && (activity.audioService.getState() == PlayerState.Paused)) {
          activity.startBlinking();
        }
      }
    }
    else if (Audio140772.BROADCAST_PLAYLIST_NOT_LOADED.equals(action))
    {
      // No usable saved playlist: the activity builds and expands one, and the manager replies
      // with PLAYLIST_EXPANDED.
      activity.expandPlaylist();
    }
    else if (Audio140772.BROADCAST_PLAYLIST_EXPANDED.equals(action))
    {
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null)
          && (!activity.audioService.getPlaylist().isSameList(activity.playlist)))) {
        updateService = false;
      }
      RepeatMode mode = activity.getRepeatMode();
      PlayOrder shuffleMode = activity.getShuffleMode();
      Playlist playlist = Audio140772_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(mode);
        activity.playlist.setPlayOrder(shuffleMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.populateList(activity.getListView());
        activity.updateIndicators();
        if (updateService)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }
      // The spinner started by expandPlaylist is hidden even when no playlist came back.
      activity.hideProgress();
    }
    else if (!Audio140772.BROADCAST_PLAYLIST_SAVED.equals(action) && Audio140772.BROADCAST_PLAYLIST_ERROR.equals(action))
    {
      String statusCode = intent.getStringExtra(Audio140772.EXTRA_STATUS);
      if (statusCode != null) {
        PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
        switch (status)
        {
          case ERROR_EXPANDING:
            activity.hideProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
