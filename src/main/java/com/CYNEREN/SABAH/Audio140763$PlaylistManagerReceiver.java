/*
 * Applies results broadcast by Audio140763_PlaylistManager to an Audio140763 activity. On
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED it takes the manager's current playlist, reapplies the
 * saved repeat and shuffle modes, syncs it into the audio service, rebuilds the list and mode
 * icons, and hands it to the service when the service had no list or held this one. NOT_LOADED
 * calls expandPlaylist, which sends an EXPAND request back to the manager. EXPANDED and an ERROR
 * with status ERROR_EXPANDING end the refresh progress that expandPlaylist started.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
     * {@link BroadcastReceiver} for handling messages from the playlist manager.
     */
    public class Audio140763$PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Activity whose playlist, service reference and views are changed by each handled
         * broadcast.
         */
        final Audio140763 activity;

        public Audio140763$PlaylistManagerReceiver(final Audio140763 activity) {
            this.activity = activity;
        }

        /**
         * Updates the {@link Playlist} when the playlist manager has loaded or
         * expanded it.
         * 
         * @param context
         *            The current {@link Context}.
         * @param intent
         *            The {@link Intent} received from the playlist manager.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.CYNEREN.SABAH.Audio140763.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before mPlaylist is replaced: true when the service holds no playlist
                // or one that isSameList as the old activity playlist. Evaluated after the
                // assignment it would compare against the new list instead.
                boolean playingThisPlaylist = (activity.mAudioService != null)
                        &&
                        ((activity.mAudioService.getPlaylist() == null) || activity.mAudioService
                                .getPlaylist().isSameList(activity.mPlaylist));

                // Repeat and shuffle modes come from shared preferences and override whatever the
                // loaded playlist carried.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playlistMode = activity.getPlaylistMode();
                // The manager hands the playlist over through a static slot, not the intent; a
                // null there leaves the activity's playlist and views as they were.
                final Playlist playlist = Audio140763_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    activity.mPlaylist = playlist;
                    activity.mPlaylist.setRepeatMode(repeatMode);
                    activity.mPlaylist.setPlayOrder(playlistMode);

                    // Sync runs before the adapter update, so the list is built from a playlist
                    // whose current index already matches the service's track.
                    Audio140763.syncServicePlaylist(activity, activity.mPlaylist);
                    Audio140763.updateListAdapter(activity, activity.getListView());
                    Audio140763.updateModeIcons(activity);

                    // Only this path asks the manager to save; the expand path relies on the
                    // SAVE_AFTER_EXPANDING extra that expandPlaylist puts on its request.
                    activity.savePlaylist();

                    if (playingThisPlaylist) {
                        activity.mAudioService.setPlaylist(activity.mPlaylist);
                        activity.mAudioService.refresh();
                    }

                    Audio140763.canRefreshPlayer();
                    activity.refreshPlayerUi();
                    Audio140763.isDebugEnabled();

                    // A service found paused on this list gets the progress ticker started again,
                    // as a Paused state broadcast would have done.
                    if (activity.mAudioService != null
                            && activity.isPlayingThisPlaylist()
                            && activity.mAudioService.getState() == PlayerState.Paused) {
                        Audio140763.startProgressTicker(activity);
                    }

                    Audio140763.isCacheDebugEnabled();
                }
            } else if ("com.CYNEREN.SABAH.Audio140763.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so the playlist is rebuilt from the track
                // resource arrays.
                activity.expandPlaylist();
            } else if ("com.CYNEREN.SABAH.Audio140763.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same check as in the loaded branch, again taken before mPlaylist changes.
                boolean playingThisPlaylist = (activity.mAudioService != null)
                        && ((activity.mAudioService.getPlaylist() == null) || activity.mAudioService
                                .getPlaylist().isSameList(activity.mPlaylist));

                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playlistMode = activity.getPlaylistMode();

                final Playlist playlist = Audio140763_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    activity.mPlaylist = playlist;
                    activity.mPlaylist.setRepeatMode(repeatMode);
                    activity.mPlaylist.setPlayOrder(playlistMode);

                    Audio140763.syncServicePlaylist(activity, activity.mPlaylist);
                    Audio140763.updateListAdapter(activity, activity.getListView());
                    Audio140763.updateModeIcons(activity);

                    if (playingThisPlaylist) {
                        activity.mAudioService.setPlaylist(activity.mPlaylist);
                        activity.mAudioService.refresh();
                    }

                    Audio140763.isCacheDebugEnabled();
                }
                // Progress is hidden even when the manager had no playlist, so a finished expand
                // always ends the refresh indicator.
                activity.hideRefreshProgress();
            } else if ("com.CYNEREN.SABAH.Audio140763.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.CYNEREN.SABAH.Audio140763.PlaylistManager.broadcast.ERROR".equals(action)) {
                String strStatus = intent
                        .getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
                if (strStatus != null) {
                    // valueOf throws IllegalArgumentException on a STATUS that is not a
                    // PlaylistStatus name; a missing STATUS is skipped by the null check.
                    PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
                    switch (status) {
                    // Only an expand failure needs handling here: it ends the refresh progress
                    // that expandPlaylist showed.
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
