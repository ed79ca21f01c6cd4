/*
 * Reacts to the playlist manager's broadcasts by replacing the activity's playlist with the
 * manager's current one and bringing list, mode indicators and the audio service in line with it.
 * A LOADED or EXPANDED result carries no playlist: the receiver reads it from
 * Audio140670_PlaylistManager.getCurrentPlaylist, then applies the shuffle and repeat modes read
 * from preferences. A NOT_LOADED result starts an expansion, whose EXPANDED or ERROR broadcast
 * later arrives here again. The progress spinner is hidden after an expansion result or an
 * ERROR_EXPANDING status, but not after a load.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140670$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio140670 activity;

    public Audio140670$PlaylistManagerReceiver(final Audio140670 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        if ("com.CYNEREN.SABAH.Audio140670.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s)) {
            // Computed before activity.playlist is replaced, so it tells whether the service was
            // playing the old list, or nothing at all; only then is the new list pushed to the
            // service a second time below.
            boolean flag = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
            // The modes are read from shared preferences before the swap, so the loaded playlist
            // takes the user's current shuffle and repeat choice instead of whatever was saved
            // with it.
            RepeatMode repeatmode = activity.getRepeatMode();
            PlayOrder playorder = activity.getPlayOrder();
            Playlist playlist1 = Audio140670_PlaylistManager.getCurrentPlaylist();
            if (playlist1 != null) {
                activity.playlist = playlist1;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlayOrder(playorder);
                // syncServicePlaylist keeps the service's current track when the loaded list is
                // the same list it plays, before the list view and indicators are redrawn.
                Audio140670.syncServicePlaylist(activity, activity.playlist);
                Audio140670.refreshList(activity, activity.getListView());
                Audio140670.showModes(activity);
                // Only the load path saves here; the expand request already asks the manager to
                // save after expanding.
                activity.savePlaylist();
                if (flag) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio140670.playingFlag();
                activity.updateControls();
                Audio140670.positionFlag();
                // A paused track restarts the time blink because a newly loaded playlist would
                // otherwise show a steady time while paused.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    Audio140670.startTimeBlink(activity);
                }
                Audio140670.cacheFlag();
            }
        } else if ("com.CYNEREN.SABAH.Audio140670.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s)) {
            // The manager could not load the saved file, so the playlist is rebuilt from the
            // resource arrays; the result comes back as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.SABAH.Audio140670.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s)) {
            boolean flag1 = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
            RepeatMode repeatmode1 = activity.getRepeatMode();
            PlayOrder playorder1 = activity.getPlayOrder();
            Playlist playlist3 = Audio140670_PlaylistManager.getCurrentPlaylist();
            if (playlist3 != null) {
                activity.playlist = playlist3;
                activity.playlist.setRepeatMode(repeatmode1);
                activity.playlist.setPlayOrder(playorder1);
                Audio140670.syncServicePlaylist(activity, activity.playlist);
                Audio140670.refreshList(activity, activity.getListView());
                Audio140670.showModes(activity);
                if (flag1) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio140670.cacheFlag();
            }
            // Runs even when the manager has no current playlist, so the spinner never stays on
            // after an expansion result.
            activity.hideExpandingProgress();
        } else if (!"com.CYNEREN.SABAH.Audio140670.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s)
                && "com.CYNEREN.SABAH.Audio140670.PlaylistManager.broadcast.ERROR".equals(s)) {
            String s1 = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if (s1 != null) {
                // valueOf throws IllegalArgumentException for a STATUS value that is not a
                // PlaylistStatus constant; only ERROR_EXPANDING has an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(s1);
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    activity.hideExpandingProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

}
