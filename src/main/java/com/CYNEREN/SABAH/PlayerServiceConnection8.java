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
      // The binder must be a ServiceBinder, or this cast throws.
      activity.audioService = (AudioService) ((ServiceBinder) service).a();
      activity.serviceBound = true;

      activity.updateSeekBar();
      Audio140767.refreshDisplay();

      // A paused service resumes as soon as it connects.
      if (activity.audioService.u() == PlayerState.Paused) {
         Audio140767.resumePlayback(activity);
      }

      // Without a local playlist, saved state is restored and no playlist is exchanged.
      if ((activity.playlist == null) || (activity.audioService == null)) {
         Audio140767.restoreState(activity);
         return;
      }

      Playlist current = activity.audioService.t();
      if ((current == null) || (current.c() == 0)) {
         // The service has no playlist yet: hand it ours
         activity.audioService.a(activity.playlist);
         activity.audioService.b();
         activity.audioService.c(Audio140767.savedPosition());

      } else if (activity.playlist.a(current)) {
         // Adopt the playlist the service is already playing
         activity.playlist = current;
         activity.audioService.b();
         activity.audioService.c(Audio140767.savedPosition());
         Audio140767.savedPosition();

         PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
         if (listAdapter != null) {
            listAdapter.a(current);
         }
      }

      Audio140767.savedPosition();

      if (activity.pendingRefresh) {
         Audio140767.refreshPlaylistView(activity);
         Audio140767.refreshTrackInfo(activity);
      }

      Audio140767.restoreState(activity);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference.
      activity.serviceBound = false;
   }
}
