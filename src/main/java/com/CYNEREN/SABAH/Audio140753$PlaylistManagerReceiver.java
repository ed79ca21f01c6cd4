/*
 * Applies Audio140753_PlaylistManager results to the Audio140753 activity. A loaded or expanded
 * playlist is read from the manager's current playlist, given the repeat and shuffle modes stored
 * in preferences, synced to the audio service and shown in the list. Only the loaded path saves
 * the playlist and restarts blinking for a paused service. A playlist that could not be loaded
 * starts an expansion, and an expansion error hides the refresh spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140753$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio140753 activity;

    public Audio140753$PlaylistManagerReceiver(Audio140753 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.SABAH.Audio140753.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced: true when the service has no playlist
            // or holds the same list as the old activity playlist. The service is then repointed
            // at the new list only if it was following this screen.
            boolean serviceIsPlayingPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist)));
            // Modes come from preferences before the swap, so the incoming list keeps the user's
            // shuffle and repeat choices.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder order = activity.getShuffleMode();
            Playlist p = Audio140753_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(order);
                // Syncing first keeps the service's current track selected in the new list; the
                // list view and mode icons are then redrawn.
                Audio140753.syncServicePlaylist(activity, activity.playlist);
                Audio140753.refreshPlaylistViewOf(activity, activity.getListView());
                Audio140753.updateModeIcons(activity);
                // Only the loaded path saves here, because the expand request already asks the
                // manager to save after expanding.
                activity.savePlaylist();
                if (serviceIsPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updatePlaybackUi();
                // A service paused on this list gets its blinking elapsed-time label back after
                // the UI refresh.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    Audio140753.startBlinking(activity);
                }
            }
        } else if ("com.CYNEREN.SABAH.Audio140753.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Falls back to expansion; its result returns later as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.SABAH.Audio140753.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean serviceIsPlayingPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder order = activity.getShuffleMode();
            Playlist p = Audio140753_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(order);
                Audio140753.syncServicePlaylist(activity, activity.playlist);
                Audio140753.refreshPlaylistViewOf(activity, activity.getListView());
                Audio140753.updateModeIcons(activity);
                if (serviceIsPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager had no playlist to hand back.
            activity.hideRefreshSpinner();
        } else if ("com.CYNEREN.SABAH.Audio140753.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status name that is not a PlaylistStatus constant; of the
                // statuses, only ERROR_EXPANDING acts, by hiding the spinner.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);
                switch (ps) {
                case ERROR_EXPANDING:
                    activity.hideRefreshSpinner();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
