/*
 * Handles binding to the playback service. It stores the service on the activity, updates the seek
 * bar and makes the time label blink if playback is paused. It then reconciles playlists: an empty
 * service gets the activity's playlist, while a service already playing the same list has its
 * instance adopted by the activity and adapter. A refresh deferred until connection runs after
 * that, and the mode indicators are redrawn last.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection8 implements ServiceConnection {
   final Audio140767 activity;

   PlayerServiceConnection8(Audio140767 activity0) {
      super();
      activity = activity0;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      activity.audioService = (AudioService) ((ServiceBinder) service).getService();
      activity.serviceBound = true;

      activity.updateSeekBar();

      // A paused service makes the time label blink as soon as it connects.
      if (activity.audioService.getState() == PlayerState.Paused) {
         activity.startProgressBlink();
      }

      // Without an activity playlist no reconciling happens; the mode indicators are still brought
      // up to date.
      if ((activity.playlist == null) || (activity.audioService == null)) {
         activity.updateModeIndicators();
         return;
      }

      // When the service holds a different non-empty playlist, neither branch runs and each side
      // keeps its own.
      Playlist current = activity.audioService.getPlaylist();
      if ((current == null) || (current.size() == 0)) {
         // The service has no playlist yet: hand it ours
         activity.audioService.setPlaylist(activity.playlist);
         activity.audioService.refresh();
         activity.audioService.setAutoResume(false);

      } else if (activity.playlist.isSameList(current)) {
         // Adopt the playlist the service is already playing
         activity.playlist = current;
         activity.audioService.refresh();
         activity.audioService.setAutoResume(false);

         PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
         if (listAdapter != null) {
            listAdapter.setPlaylist(current);
         }
      }


      // A list refresh that was requested before the service connected is carried out now that the
      // service is available.
      if (activity.pendingRefresh) {
         activity.refreshListAdapter(activity.getListView());
      }

      activity.updateModeIndicators();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      activity.serviceBound = false;
   }
}
