/*
 * On connect, it stores the AudioService from the binder, refreshes the seek bar, and restarts the
 * progress ticker when the service is paused. It then reconciles playlists and updates the mode
 * icons. Disconnecting only clears serviceConnected.
 */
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
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        // A playing service is not started here; only a paused one needs the ticker to show its
        // position.
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.startProgressTicker();
        
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist serviceList = activity.audioService.getPlaylist();
            // An empty or missing service list is filled with the activity's playlist. A non-empty
            // list that differs is left untouched, so the service keeps playing its own list.
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoResume(false);
            } else if (activity.playlist.isSameList(serviceList)) {
                // For a matching list, the activity adopts the service's instance, and the adapter
                // is pointed at it. This way activity, adapter and service share one object.
                activity.playlist = serviceList;
                activity.audioService.refresh();
                activity.audioService.setAutoResume(false);
                final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(activity.playlist);
                }
            }
            // If the list adapter is still waiting to be bound, it is bound now that the service
            // is available. The seek bar is then refreshed again.
            if (activity.needsListBinding) {
                activity.bindListAdapter(activity.getListView());
                activity.updateSeekBar();
            }
        }
        // This runs on every connect, even when the activity has no playlist.
        activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
