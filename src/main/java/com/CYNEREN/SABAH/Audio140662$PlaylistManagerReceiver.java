/*
 * Reacts to results from the playlist manager service. On a loaded or expanded playlist it takes
 * the manager's current playlist, applies the stored repeat and play-order preferences, syncs it
 * into the audio service, and rebinds the list and the mode icons. When the service has no
 * playlist or already holds the same list, it also installs the new list as the service playlist.
 * A not-loaded result starts an expansion, and the manager's expansion result is handled by the
 * expanded branch here. Only the loaded branch saves the list and refreshes the seek bar and
 * ticker; the expanded branch and expansion errors hide the refresh spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140662$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio140662 activity;

    public Audio140662$PlaylistManagerReceiver(final Audio140662 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Starts true and decides further down whether the new list is pushed into the service.
        boolean playing = true;
        final String action = intent.getAction();

        if ("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||, so playing is cleared when the service is absent, or when
            // it holds a playlist that is not the activity's list; a service with no playlist
            // keeps it true. The check compares against the activity's previous playlist, before
            // it is replaced below.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameList(activity.playlist)) {
                playing = false;
            }

            // Modes are read from preferences, so a reloaded list keeps the shuffle and repeat
            // choice the user stored.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlaylistMode();

            // The manager hands the list over through a static; null skips the rest of the branch.
            final Playlist playlist = Audio140662_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                Audio140662.syncServicePlaylist(activity, activity.playlist);
                Audio140662.refreshList(activity, activity.getListView());
                Audio140662.updateModeIcons(activity);

                // Loading writes the list back through the manager's SAVE action; the expanded
                // branch skips this because expandPlaylist already asks the manager to save after
                // expanding.
                activity.savePlaylist();

                // playing can only still be true with a non-null service, so the service is not
                // null-checked here.
                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Audio140662.logsStateChanges();
                activity.updateSeekBar();
                Audio140662.logsPositionChanges();
                // Restarts the progress ticker when this list is paused in the service, as the
                // Paused state broadcast would.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio140662.startProgressTicker(activity);
                }
                Audio140662.logsCacheChanges();
            }
        } else if ("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so the activity asks the manager to build one
            // from its resource arrays.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameList(activity.playlist)) {
                playing = false;
            }

            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlaylistMode();

            final Playlist playlist = Audio140662_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                Audio140662.syncServicePlaylist(activity, activity.playlist);
                Audio140662.refreshList(activity, activity.getListView());
                Audio140662.updateModeIcons(activity);

                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Audio140662.logsCacheChanges();
            }
            // Runs whether or not a playlist came back, so the spinner started by expandPlaylist
            // is hidden either way.
            activity.hideRefreshSpinner();
        } else if ("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        } else if ("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusText = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException for a status name that is not in
                // PlaylistStatus.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                // An expansion error ends the refresh started by expandPlaylist, so only the
                // spinner needs clearing; other statuses change nothing.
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
