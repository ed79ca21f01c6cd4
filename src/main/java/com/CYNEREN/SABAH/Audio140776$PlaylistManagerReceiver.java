/*
 * Reacts to the playlist manager's broadcasts for this screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both adopt the manager's current playlist, apply the stored repeat and order
 * modes, sync the list with the service, and redraw the list and the mode icons. A load also saves
 * the playlist, refreshes the controls and restarts the blink for a paused player.
 * PLAYLIST_NOT_LOADED falls back to expanding from resources, and an ERROR whose status is
 * ERROR_EXPANDING hides the spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140776$PlaylistManagerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean flag = true;
        String s = intent.getAction();
        if ("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            // flag stays true only when the service is bound and either holds no playlist or holds
            // the same list. For example, a service on this list receives the new playlist and a
            // refresh. A service playing another list, or no service at all, is left untouched.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameList(activity.playlist))
            {
                flag = false;
            }
            // The stored modes overwrite whatever repeat mode and play order the loaded playlist
            // carried.
            RepeatMode repeatmode = activity.getRepeatMode();
            PlayOrder playorder = activity.getPlaylistMode();
            Playlist playlist = Audio140776_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen and the service unchanged.
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlayOrder(playorder);
                Audio140776.syncServicePlaylist(activity, activity.playlist);
                Audio140776.showList(activity, activity.getListView());
                Audio140776.updateModeIcons(activity);
                // Only the loaded branch saves here. The EXPANDED branch does not, because
                // expandPlaylist already sends SAVE_AFTER_EXPANDING with its request.
                activity.savePlaylist();
                if (flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshControls();
                // A player that is paused on this list gets its blinking time back after the
                // reload.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                {
                    Audio140776.startTicker(activity);
                }
            }
        } else
        if ("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            activity.expandPlaylist();
        } else
        if ("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameList(activity.playlist))
            {
                flag = false;
            }
            RepeatMode repeatmode1 = activity.getRepeatMode();
            PlayOrder playorder1 = activity.getPlaylistMode();
            Playlist playlist2 = Audio140776_PlaylistManager.getCurrentPlaylist();
            if (playlist2 != null)
            {
                activity.playlist = playlist2;
                activity.playlist.setRepeatMode(repeatmode1);
                activity.playlist.setPlayOrder(playorder1);
                Audio140776.syncServicePlaylist(activity, activity.playlist);
                Audio140776.showList(activity, activity.getListView());
                Audio140776.updateModeIcons(activity);
                if (flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            activity.hideProgress();
        } else
        if (!"com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.ERROR".equals(s))
        {
            String s1 = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if (s1 != null)
            {
                PlaylistStatus playliststatus;
                try
                {
                    // A status name that is not a PlaylistStatus constant is ignored.
                    playliststatus = PlaylistStatus.valueOf(s1);
                }
                catch (IllegalArgumentException illegalargumentexception)
                {
                    return;
                }
                switch (playliststatus)
                {
                case ERROR_EXPANDING:
                    activity.hideProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    final Audio140776 activity;

    public Audio140776$PlaylistManagerReceiver(Audio140776 Audio140776)
    {
        super();
        activity = Audio140776;
    }
}
