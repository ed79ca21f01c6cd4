/*
 * Reacts to the playlist manager's broadcasts for the Audio140649 activity. A loaded or expanded
 * playlist replaces activity.playlist and takes the repeat and shuffle modes stored in
 * preferences. It is then handed to the audio service, which keeps its current track where the new
 * list holds the same track. The list, the indicators and (after a load) the seek bar are
 * refreshed. A failed load starts an expansion, and a finished expansion or an expansion error
 * hides the progress indicator that expandPlaylist showed.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles messages from the playlist manager.
 */
public class Audio140649$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist field is replaced and whose views and service are refreshed
     * here; fixed by the constructor.
     */
    final Audio140649 activity;

    public Audio140649$PlaylistManagerReceiver(Audio140649 _activity) {
        activity = _activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before activity.playlist is replaced. It is true when the service has no
            // playlist or holds the list the activity showed until now, and it decides the second
            // hand-over after saving.
            boolean playingPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
                    .isSameList(activity.playlist));
            // The modes come from preferences and overwrite those in the loaded playlist, so the
            // user's current choices win over what was saved.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            // The manager hands its result over through a static holder; null leaves the current
            // playlist and all views as they were.
            Playlist loadedPlaylist = Audio140649_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                // Hand the new playlist to the audio service, keeping its
                // current track where possible.
                do {
                    // The do-while(false) block exists so that break can skip the hand-over when
                    // the service holds a different list; the view updates after the block still
                    // run.
                    if (activity.audioService != null && activity.playlist != null) {
                        Playlist servicePlaylist = activity.audioService.getPlaylist();
                        if (servicePlaylist != null) {
                            Playlist.prepareComparison();
                            // When equalsPlaylist is true, the index is left alone and only the
                            // player state is copied.
                            if (!servicePlaylist.equalsPlaylist(activity.playlist)) {
                                // Same list with different contents: work out which index in the
                                // new playlist matches the track the service has now.
                                if (servicePlaylist.isSameList(activity.playlist)) {
                                    int currentTrack = servicePlaylist.getCurrentIndex();
                                    // The service's index is kept only when it is not -1 and
                                    // points at the item the service is playing; otherwise the
                                    // current item is searched for in the new playlist.
                                    boolean replaceTracks = currentTrack == -1
                                            || !AudioItem
                                            .isSame(
                                                    servicePlaylist.getItem(currentTrack),
                                                    activity.audioService.getCurrentItem());
                                    if (replaceTracks) {
                                        AudioItem ai = activity.audioService.getCurrentItem();
                                        currentTrack = -1;
                                        if (ai != null) {
                                            // Look up by item first, then by URI. For example, if
                                            // the playing item sat at index 3 of the old list and
                                            // appears at index 5 of the new one, currentTrack
                                            // becomes 5. With no current item, or no match, it
                                            // stays -1.
                                            currentTrack = activity.playlist.indexOf(ai);
                                            if (currentTrack == -1) {
                                                currentTrack = activity.playlist
                                                        .indexOfUri(ai.getUri());
                                            }
                                        }
                                    }
                                    // An index of -1, or one out of range for the new list, is not
                                    // applied, so the new playlist keeps its own current index.
                                    if (activity.playlist.isValidIndex(currentTrack)) {
                                        activity.playlist.setCurrentIndex(currentTrack);
                                    }
                                }
                                else {
                                    // The service plays a different list: leave its playlist alone
                                    // and go straight to the view updates.
                                    break;
                                }
                            }
                            // Reached both when the lists compare equal and after the index merge;
                            // the new playlist takes over the service's player state.
                            activity.playlist.setPlayerState(activity.audioService.getState());
                        }

                        // Also reached when the service had no playlist yet, which then receives
                        // this one.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                } while (false);

                // Runs whether or not the service took the playlist; updateListAdapter also
                // restores the saved scroll position and may start track 0 when needsListRefresh
                // is set.
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Saving goes through the playlist manager service, which is given
                // activity.playlist through the same static holder.
                activity.savePlaylist();
                // When the service was playing the old list or had none, it gets the new playlist
                // even if the block above broke out early.
                if (playingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();
                // A paused playlist restarts the refresh timer here, because refreshSeekBar
                // schedules position updates only while playing.
                if (activity.audioService != null
                        && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.refreshTimer != null) {
                        activity.refreshTimer.start();
                    }
                }
            }
        }
        else if ("com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist came back, so build one and expand it from the resource arrays
            // instead.
            activity.expandPlaylist();
        }
        else if ("com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, except that savePlaylist is not called here and the
            // seek bar and timer are not refreshed.
            boolean playingPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
                    .isSameList(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist loadedPlaylist = Audio140649_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                // Hand the new playlist to the audio service, keeping its
                // current track where possible.
                do {
                    if (activity.audioService != null && activity.playlist != null) {
                        Playlist servicePlaylist = activity.audioService.getPlaylist();
                        if (servicePlaylist != null) {
                            Playlist.prepareComparison();
                            if (!servicePlaylist.equalsPlaylist(activity.playlist)) {
                                if (servicePlaylist.isSameList(activity.playlist)) {
                                    int currentTrack = servicePlaylist.getCurrentIndex();
                                    boolean replaceTracks = currentTrack == -1
                                            || !AudioItem
                                            .isSame(
                                                    servicePlaylist.getItem(currentTrack),
                                                    activity.audioService.getCurrentItem());
                                    if (replaceTracks) {
                                        AudioItem ai = activity.audioService.getCurrentItem();
                                        currentTrack = -1;
                                        if (ai != null) {
                                            currentTrack = activity.playlist.indexOf(ai);
                                            if (currentTrack == -1) {
                                                currentTrack = activity.playlist
                                                        .indexOfUri(ai.getUri());
                                            }
                                        }
                                    }
                                    if (activity.playlist.isValidIndex(currentTrack)) {
                                        activity.playlist.setCurrentIndex(currentTrack);
                                    }
                                }
                                else {
                                    break;
                                }
                            }
                            activity.playlist.setPlayerState(activity.audioService.getState());
                        }
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                } while (false);

                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (playingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when no playlist came back, so the indicator shown by expandPlaylist is
            // cleared after every expansion broadcast.
            activity.hideProgressIndicator();
        }
        else if ("com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.ERROR".equals(action)) {
            // An error without a status extra is ignored; valueOf throws for a name that is not a
            // PlaylistStatus constant.
            String status = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus state = PlaylistStatus.valueOf(status);

                switch (state) {
                    // Only an expansion failure is acted on: it ends the progress indicator, just
                    // as a finished expansion does.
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
