/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given the user's saved shuffle and repeat
 * modes, synced with the service and shown. A failed load falls back to an expansion, and the
 * refresh spinner is hidden once an expansion ends or fails. The receiver is registered in the
 * activity's onStart and unregistered in onStop.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140770$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio140770 activity;
   
   public Audio140770$PlaylistManagerReceiver(Audio140770 activity) {
      super();
      this.activity = activity;
   }
   
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.CYNEREN.SABAH.Audio140770.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before activity.playlist is replaced, because isSameList must compare the
         // service's list with the old one. It is true when the service has no playlist or plays
         // the list being replaced; it is false when there is no service.
         boolean playlistInUse = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
         // The modes come from preferences, so the new list follows the user's saved settings
         // rather than whatever it was stored with.
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder shuffleMode = activity.getShuffleMode();
         Playlist newPlaylist = Audio140770_PlaylistManager.getCurrentPlaylist();
         if(newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(shuffleMode);
            // Sync runs before the adapter refresh so that the current index and player state are
            // already on the list when rows are drawn.
            activity.syncPlayerPlaylist(activity.playlist);
            activity.refreshListAdapter(activity.getListView());
            activity.refreshModeIcons();
            // The loaded list goes back to the manager for saving with the modes just applied.
            activity.savePlaylist();
            // A service playing another playlist keeps it; only a free service, or one playing the
            // replaced list, is switched to the new one.
            if(playlistInUse) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            activity.updateSeekBarState();
            // Keeps the time label from ticking while the service is paused on this list.
            if(activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
               activity.stopProgressTicker();
            }
         }
      } else if("com.CYNEREN.SABAH.Audio140770.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // A missing or stale saved playlist is rebuilt by expansion; the result comes back as
         // PLAYLIST_EXPANDED.
         activity.expandPlaylist();
      } else if("com.CYNEREN.SABAH.Audio140770.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // Same steps as PLAYLIST_LOADED, except there is no save here, since the expand request
         // in the activity asks the manager to save after expanding.
         boolean playlistInUse = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder shuffleMode = activity.getShuffleMode();
         Playlist newPlaylist = Audio140770_PlaylistManager.getCurrentPlaylist();
         if(newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(shuffleMode);
            activity.syncPlayerPlaylist(activity.playlist);
            activity.refreshListAdapter(activity.getListView());
            activity.refreshModeIcons();
            if(playlistInUse) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }
         // The spinner is hidden even when the manager has no playlist, so a failed expansion
         // never leaves it spinning.
         activity.hideRefreshProgress();
      } else if("com.CYNEREN.SABAH.Audio140770.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else {
         if("com.CYNEREN.SABAH.Audio140770.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if(statusStr != null) {
               // The STATUS extra must name a PlaylistStatus constant or valueOf throws. Only
               // ERROR_EXPANDING changes the screen, by hiding the refresh spinner.
               PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
               switch(status) {
                  case ERROR_EXPANDING:
                     activity.hideRefreshProgress();
                     break;
                  default:
                     break;
               }
            }
         }
      }
      
   }
}
