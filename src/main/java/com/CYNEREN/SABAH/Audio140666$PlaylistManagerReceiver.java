/*
 * Applies the results of Audio140666_PlaylistManager to the activity. A load or expand broadcast
 * carries no list; the receiver takes it from the manager's static current playlist and reapplies
 * the stored repeat mode and play order. It then refreshes the list view and mode indicators and,
 * when allowed, the service. A failed load falls back to expanding the playlist. The end of an
 * expansion, whether EXPANDED or ERROR_EXPANDING, hides the refresh progress.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140666$PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Audio140666 activity;
    
    public Audio140666$PlaylistManagerReceiver(Audio140666 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // the service gets the new list only if it is not playing a different one
            boolean updateService = true;
            // updateService ends false when there is no service, or when the service holds a
            // different non-null list. A service with no list, or with this same list, receives
            // the new one. The test runs before activity.playlist is replaced, so it compares
            // against the old list.
            if (activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSameList(activity.playlist))) {
                updateService = false;
            }
            // The modes come from the shared preferences, so the received list follows what the
            // user last chose.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist pl = Audio140666_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateModeIndicators();
                // Only the loaded branch writes the list back through the manager;
                // expandPlaylist's request asks the manager to save after expanding.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // A paused service on this list gets the ticker that a Paused broadcast would have
                // started.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startProgressTicker();
                }
            }
        }
        else if ("com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        }
        else if ("com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = true;
            if (activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSameList(activity.playlist))) {
                updateService = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist pl = Audio140666_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateModeIndicators();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Progress is hidden even when no list was received.
            activity.hideProgress();
        }
        else if ("com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText =
                    intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // STATUS must name a PlaylistStatus constant exactly; only ERROR_EXPANDING changes
                // anything here.
                PlaylistStatus status =
                        PlaylistStatus.valueOf(statusText);
                switch (status) {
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
