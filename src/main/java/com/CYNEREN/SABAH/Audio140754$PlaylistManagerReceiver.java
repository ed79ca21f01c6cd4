/*
 * Handles Audio140754_PlaylistManager broadcasts for an Audio140754 activity. After a load or an
 * expansion it takes the manager's static current playlist, applies the activity's stored repeat
 * and shuffle modes, syncs the list to the service, and refreshes the list and its indicators. A
 * failed load starts an expansion, while a finished expansion or an ERROR_EXPANDING error hides
 * the refresh spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140754$PlaylistManagerReceiver extends BroadcastReceiver
{
   final Audio140754 activity;

   public Audio140754$PlaylistManagerReceiver(Audio140754 activ)
   {
      super();
      activity = activ;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();

      if ("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
         // the service only takes over the new playlist when it already plays this activity's one
         boolean playerSaved = true;

         // playerSaved is true when a service exists and its list is either null or the same list
         // as the activity's current one. This is checked before the playlist field is replaced.
         if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null)
            && !activity.audioService.getPlaylist().isSameList(activity.playlist)))
            playerSaved = false;

         // The modes come from the activity's stored preferences, so the loaded list adopts them
         // rather than the modes it was saved with.
         final RepeatMode rmode = activity.getRepeatMode();
         final PlayOrder pmode = activity.getShuffleMode();

         final Playlist loadedPlaylist = Audio140754_PlaylistManager.getCurrentPlaylist();

         // A null current playlist leaves both the activity's list and the service untouched.
         if (loadedPlaylist != null)
         {
            activity.playlist = loadedPlaylist;
            activity.playlist.setRepeatMode(rmode);
            activity.playlist.setPlayOrder(pmode);

            activity.syncServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            activity.updateShuffleIndicator(activity.getShuffleMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
            // A load rewrites the saved file here. The expansion branch leaves this step out
            // because expandPlaylist asks the manager to save after expanding.
            activity.savePlaylist();

            if (playerSaved)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }

            activity.updateSeekBar();

            // The seek bar is refreshed, and the ticker restarts if the service is paused on this
            // list.
            if ((activity.audioService != null) && activity.isPlayingHere() && (activity.audioService.getState() == PlayerState.Paused))
            {
               if (activity.progressTicker != null)
                  activity.progressTicker.start();
            }
         }
      }
      else if ("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
         // A list that could not be loaded is rebuilt by expanding it from the resource arrays.
         activity.expandPlaylist();
      }
      else if ("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
         boolean playerSaved = true;

         if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null)
            && !activity.audioService.getPlaylist().isSameList(activity.playlist)))
            playerSaved = false;

         final RepeatMode rmode = activity.getRepeatMode();
         final PlayOrder pmode = activity.getShuffleMode();

         final Playlist loadedPlaylist = Audio140754_PlaylistManager.getCurrentPlaylist();

         if (loadedPlaylist != null)
         {
            activity.playlist = loadedPlaylist;
            activity.playlist.setRepeatMode(rmode);
            activity.playlist.setPlayOrder(pmode);

            activity.syncServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            activity.updateShuffleIndicator(activity.getShuffleMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());

            if (playerSaved)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }

         // The spinner is hidden even when no playlist came back.
         activity.hideRefreshProgress();
      }
      else if ("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
      }
      else if ("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.ERROR".equals(action))
      {
         final String statusName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");

         if (statusName != null)
         {
            // valueOf throws IllegalArgumentException for an unknown status name. Only
            // ERROR_EXPANDING changes the screen.
            final PlaylistStatus status = PlaylistStatus.valueOf(statusName);

            switch (status)
            {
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
