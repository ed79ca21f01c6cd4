/*
 * Reacts to the playlist manager's broadcasts for an Audio140773 screen. A loaded or expanded list
 * replaces the screen's playlist and takes the stored shuffle and repeat modes. It is reconciled
 * with the service's list and shown. When the service has no list or already plays the same list,
 * the service is switched to it as well. A failed load starts an expansion from resources, and an
 * expansion error hides the refresh spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140773$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio140773 activity;

    public Audio140773$PlaylistManagerReceiver(Audio140773 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The list goes to the service only when the service is bound and either holds no list or
        // holds the same list as this screen, so another screen's playback is not replaced.
        boolean switchPlayer = true;
        String action = intent.getAction();

        if ("com.CYNEREN.SABAH.Audio140773.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // && binds tighter than ||, so this reads: no service, or a service whose list differs
            // from this screen's.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameList(activity.playlist))
            {
                switchPlayer = false;
            }

            // Modes come from preferences and not from the loaded file, so the user's last choice
            // overrides whatever was saved with the list.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            // The manager hands the list over through a static slot rather than the intent; when
            // the slot is null nothing in this branch runs.
            Playlist newList = Audio140773_PlaylistManager.getCurrentPlaylist();

            if (newList != null)
            {
                activity.playlist = newList;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                Audio140773.syncServicePlaylist(activity, activity.playlist);
                Audio140773.updateListView(activity, activity.getListView());
                Audio140773.updateModeIcons(activity);
                activity.savePlaylist();

                // switchPlayer can only be true here when audioService is not null, because a null
                // service cleared it above.
                if (switchPlayer)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Audio140773.noOpBeforeControlsUpdate();
                activity.updateSeekBar();
                Audio140773.noOpOnProgressUpdate();

                // A paused player gets no Paused broadcast after a reload, so the blink is
                // restarted here.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused)
                {
                    Audio140773.startTimeBlink(activity);
                }

                Audio140773.shouldAutoResumeOnConnect();
            }
        }
        else if ("com.CYNEREN.SABAH.Audio140773.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // A missing or too old saved list is rebuilt from the track resources; that broadcast
            // comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.CYNEREN.SABAH.Audio140773.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same rule as the loaded case, but there is no save here, because the expand request
            // already asks the manager to save after expanding.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameList(activity.playlist))
            {
                switchPlayer = false;
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist newList = Audio140773_PlaylistManager.getCurrentPlaylist();

            if (newList != null)
            {
                activity.playlist = newList;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                Audio140773.syncServicePlaylist(activity, activity.playlist);
                Audio140773.updateListView(activity, activity.getListView());
                Audio140773.updateModeIcons(activity);

                if (switchPlayer)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Audio140773.shouldAutoResumeOnConnect();
            }

            // The spinner is hidden even when no list came back, so a failed expansion does not
            // leave it turning.
            activity.hideRefreshProgress();
        }
        else if (!"com.CYNEREN.SABAH.Audio140773.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CYNEREN.SABAH.Audio140773.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusCode =
                intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");

            if (statusCode != null)
            {
                // valueOf throws on a name that is not a PlaylistStatus.
                PlaylistStatus status = PlaylistStatus.valueOf(statusCode);

                switch (status)
                {
                // Only an expansion error stops the spinner; other error codes leave the screen as
                // it is.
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
