package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection to the playback service; syncs its playlist with the activity's. */
final class PlaybackServiceConnection5 implements ServiceConnection {

    final Audio140757 activity;

    PlaybackServiceConnection5(Audio140757 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio140757.refreshPlaybackViews();
        if (activity.audioService.getPlayerState() == PlayerState.Paused)
            Audio140757.onPausedOnConnect(activity);
        
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist serviceList = activity.audioService.getPlaylist();
            // With a missing or empty service playlist, the service adopts the activity's list and
            // the saved position.
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(Audio140757.getSavedPosition());
            } else if (activity.playlist.updateFrom(serviceList)) {
                activity.playlist = serviceList;
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(Audio140757.getSavedPosition());
                Audio140757.getSavedPosition();
                final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(activity.playlist);
                }
            }
            Audio140757.getSavedPosition();
            // List and scroll positions are restored only while needsListBinding is set.
            if (activity.needsListBinding) {
                Audio140757.restoreListPosition(activity);
                Audio140757.restoreScrollPosition(activity);
            }
        }
        // Runs last, even when the activity has no playlist.
        Audio140757.updateConnectionState(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
