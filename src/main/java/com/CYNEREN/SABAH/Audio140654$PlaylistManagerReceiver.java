/*
 * Reacts to the playlist manager's broadcasts for the activity. A loaded or expanded list is taken
 * from the manager's shared current playlist and given the stored repeat and shuffle modes. It is
 * then merged with what the service is playing and shown in the list. A failed load triggers an
 * expansion from the resource arrays, and an expansion error clears the progress spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140654$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio140654 activity;

    public Audio140654$PlaylistManagerReceiver(Audio140654 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.SABAH.Audio140654.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            RepeatMode repeatMode;
            PlayOrder playlistMode;
            Playlist newPlaylist;

            // This is computed before activity.playlist is replaced, so it tests the old list. The
            // service is handed the new list only if it had none, or if it was playing the list
            // this screen showed.
            boolean restartPlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));

            // The modes come from the stored preferences and override whatever the loaded list
            // carries.
            repeatMode = activity.getRepeatMode();
            playlistMode = activity.getPlaylistMode();
            newPlaylist = Audio140654_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                // mergePlaylist carries the service's current track and player state into the new
                // list before the rows are rebuilt.
                Audio140654.mergePlaylist(activity, activity.playlist);
                Audio140654.updateListOf(activity, activity.getListView());
                Audio140654.updateIndicators(activity);
                // A loaded list is saved straight back through savePlaylist, which also makes it
                // the manager's current playlist again.
                activity.savePlaylist();

                if (restartPlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Audio140654.prepareSeekBar();
                activity.refreshSeekBar();
                Audio140654.checkSeekBar();
                // A paused track of this list keeps its time blinking after the reload.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    Audio140654.startTimeBlinking(activity);
                }
                Audio140654.refreshAudioCache();
            }
        } else if ("com.CYNEREN.SABAH.Audio140654.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no stored list, the list is expanded from the resource arrays. expandPlaylist
            // also shows the spinner that PLAYLIST_EXPANDED or ERROR_EXPANDING later hides.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.SABAH.Audio140654.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            RepeatMode repeatMode;
            PlayOrder playlistMode;
            Playlist newPlaylist;

            boolean restartPlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
            repeatMode = activity.getRepeatMode();
            playlistMode = activity.getPlaylistMode();
            newPlaylist = Audio140654_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                Audio140654.mergePlaylist(activity, activity.playlist);
                Audio140654.updateListOf(activity, activity.getListView());
                Audio140654.updateIndicators(activity);

                if (restartPlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Audio140654.refreshAudioCache();
            }

            activity.hideProgressIndicator();
        } else if ("com.CYNEREN.SABAH.Audio140654.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing
        } else if ("com.CYNEREN.SABAH.Audio140654.PlaylistManager.broadcast.ERROR".equals(action)) {
            String text = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if (text != null) {
                // valueOf throws IllegalArgumentException for a status name it does not know; only
                // ERROR_EXPANDING has any effect.
                PlaylistStatus status = PlaylistStatus.valueOf(text);

                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
