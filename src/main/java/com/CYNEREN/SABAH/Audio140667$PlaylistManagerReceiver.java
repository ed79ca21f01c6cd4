/*
 * Applies the playlist manager service's results to the list activity. A loaded or expanded
 * playlist replaces the activity's list, takes the repeat and play-order settings from
 * preferences, is synced into the audio service and redisplayed. A failed load starts an expansion
 * instead. The end of an expansion, or an expansion error, hides the refresh spinner. The manager
 * hands the list over through its static current playlist, not through the intent.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140667$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio140667 activity;
    
    /**
     * Keeps the activity whose playlist, views and service handle the broadcasts update.
     */
    public Audio140667$PlaylistManagerReceiver(Audio140667 activity)
    {
    	super();
    	this.activity = activity;
    }

    // Handles the results of playlist load, expand, save and error broadcasts.
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the list is replaced, because isSameList must compare the service's
            // list with the old activity list; it is also true when the service has no playlist
            // yet.
            boolean wasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist)));
            // Modes come from preferences, so any values stored with the loaded list are
            // overwritten by the user's current settings.
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder shuffle = activity.getPlaylistMode();

            Playlist loaded = Audio140667_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                // Save the new list.
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(shuffle);
                // syncServicePlaylist may already give the list to the service; the wasPlaying
                // step below sets it again for a service that was on the old list.
                activity.syncServicePlaylist(activity.playlist);

                // Populate the display list.
                activity.populateList(activity.getListView());
                activity.updateIndicators();
                activity.savePlaylist();
                if (wasPlaying) {
                    // audioService cannot be null here because wasPlaying requires it.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();

                // Blink the time display while this playlist is paused.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startProgressBlink();
                }
            }
        }
        else if ("com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When the manager reports no loaded list, a fresh expansion is started, and its
            // result comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED, without the save and seek-bar refresh; expandPlaylist
            // already asks the manager to save after expanding.
            boolean wasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist)));
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder shuffle = activity.getPlaylistMode();

            Playlist expanded = Audio140667_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(shuffle);
                activity.syncServicePlaylist(activity.playlist);

                activity.populateList(activity.getListView());
                activity.updateIndicators();
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no expanded list was produced.
            activity.hideProgressSpinner();
        }
        else if ("com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // The save task has finished.
        }
        else if ("com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws if STATUS is not a PlaylistStatus name; only ERROR_EXPANDING has
                // an effect, ending the spinner that expandPlaylist started.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    activity.hideProgressSpinner();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
