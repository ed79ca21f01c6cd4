/*
 * Reacts to the playlist manager's broadcasts for this activity: loaded, not loaded, expanded,
 * saved and error. A loaded or expanded list is taken from the manager's static current playlist,
 * given the repeat and shuffle modes stored in preferences, matched to the audio service's current
 * track and bound to the list view. A failed load starts an expansion from resources, whose result
 * comes back later as PLAYLIST_EXPANDED. The expansion result and an expansion error both hide the
 * progress indicator.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that handles playlist update broadcasts.
 *
 */

public class Audio140671$PlaylistManagerReceiver
        extends BroadcastReceiver {

    /**
     * The activity that created the receiver.
     */
    final Audio140671 activity;

    /**
     * Constructs this broadcast receiver.
     *
     * @param activity The activity that created the receiver.
     */
    public Audio140671$PlaylistManagerReceiver(final Audio140671 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before activity.playlist is replaced, so it tells whether the service was
            // holding the old list, or no list at all. Comparing after the swap would test against
            // the new list instead. Without a bound service the answer is false.
            boolean isMyPlaylist = (activity.audioService != null
                    ? ((activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSameList(activity.playlist)))
                    : false);

            // Modes come from preferences so a freshly loaded list keeps the user's current
            // shuffle and repeat choices.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();

            // The manager passes its result through a static field, not through the intent. A null
            // result leaves the activity's list and views unchanged.
            Playlist loaded = Audio140671_PlaylistManager.getCurrentPlaylist();

            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                // syncServicePlaylist carries the service's current track over to the new list
                // before restoreListState binds that list to the adapter and scrolls to the saved
                // position.
                activity.syncServicePlaylist(activity.playlist);
                activity.restoreListState(activity.getListView());
                activity.updateModeIndicators();

                // Only the load path saves from here; expandPlaylist asks the manager to save
                // after expanding instead.
                activity.savePlaylist();

                // When the service was on the old list or had none, it is pointed at the new list
                // object and refreshed.
                if (isMyPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updatePlaybackUi();

                // updatePlaybackUi does not start the ticker, so a reload while the service is
                // paused on this list starts it here.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTicker();
                }
            }
        } else if ("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored list could be used, so it is rebuilt from the resource arrays; see
            // expandPlaylist.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same handover as for a loaded list, except that nothing is saved here and the
            // progress indicator is hidden afterwards.
            boolean isMyPlaylist = (activity.audioService != null
                    ? ((activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSameList(activity.playlist)))
                    : false);

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();

            Playlist loaded = Audio140671_PlaylistManager.getCurrentPlaylist();

            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                activity.syncServicePlaylist(activity.playlist);
                activity.restoreListState(activity.getListView());
                activity.updateModeIndicators();

                if (isMyPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Hidden whether or not a list came back, so the spinner started by expandPlaylist
            // does not stay on.
            activity.hideProgressIndicator();
        } else if ("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusValue = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
                // valueOf requires the STATUS extra to name a PlaylistStatus constant exactly.
                // Only ERROR_EXPANDING has an effect here: it ends the spinner. Other statuses,
                // and an error without a status, are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;

                    default:
                }
            }
        }
    }
}
