/*
 * Applies the playlist manager's results to the owning activity. A loaded or expanded playlist is
 * read from the manager's static current-playlist slot. It is given the stored repeat and shuffle
 * modes, bound to the list view, and pushed to the audio service when the service has no list or
 * already held this one. A loaded playlist is then written back through savePlaylist, and a paused
 * player gets its ticker restarted. A failed load starts an expansion from the resource arrays,
 * and a finished or failed expansion hides the refresh progress.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * IntentReceiver for broadcasts from PlaylistManager.
 */
public class Audio140778$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio140778 activity;

    public Audio140778$PlaylistManagerReceiver(Audio140778 audio140778) {
        activity = audio140778;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.CYNEREN.SABAH.Audio140778.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the previous playlist: the new one is pushed only when the service has no list
            // or was already holding this one, and any other list the service plays is left
            // untouched.
            boolean apply = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
            // The modes come from getRepeatMode and getShuffleMode, which read the preferences
            // file, and they override whatever the loaded playlist carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            // An empty slot means there is nothing to adopt, and the whole update is skipped.
            Playlist tempPlaylist = Audio140778_PlaylistManager.getCurrentPlaylist();
            if(tempPlaylist != null)
            {
                activity.playlist = tempPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.applyPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // savePlaylist puts the playlist back into the manager's static slot and requests
                // a SAVE; the expanded branch lacks this call because expandPlaylist already asks
                // the manager to save after expanding.
                activity.savePlaylist();
                if(apply)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // A reloaded list that finds the player paused restarts the ticker, matching the
                // Paused case of the audio receiver.
                if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused && activity.progressTicker != null)
                    activity.progressTicker.start();
            }
        } else
        if("com.CYNEREN.SABAH.Audio140778.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            activity.expandPlaylist();
        else
        if("com.CYNEREN.SABAH.Audio140778.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        } else
        if("com.CYNEREN.SABAH.Audio140778.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same guard as for a loaded playlist, and it is likewise evaluated before the swap.
            boolean apply = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist tempPlaylist = Audio140778_PlaylistManager.getCurrentPlaylist();
            if(tempPlaylist != null)
            {
                activity.playlist = tempPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.applyPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if(apply)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Progress is hidden even when the slot was empty, which ends the indicator that
            // expandPlaylist started.
            activity.hideRefreshProgress();
        } else
        if("com.CYNEREN.SABAH.Audio140778.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusString = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if(statusString != null)
            {
                // The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING has an effect, and it hides the refresh progress of the failed
                // expansion.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch(status)
                {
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
