/*
 * Playback-service binding callbacks for the owner. On connect it stores the service, refreshes
 * the seek bar and, when paused, starts the progress ticker through a static helper. It then
 * either adopts the service's playlist when it is the same list or gives the service the owner's
 * list when the service has none. If needsRefresh is set it plays the first track, and it ends by
 * updating the mode icons. Static logging hooks run between these steps.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionSecond implements ServiceConnection
{
    final Audio140662 owner;

    PlaybackServiceConnectionSecond(Audio140662 audio140662)
    {
        owner = audio140662;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        owner.serviceConnected = true;
        owner.updateSeekBar();
        Audio140662.logsStateChanges();
        if(owner.audioService.getState() == PlayerState.Paused)
            Audio140662.startProgressTicker(owner);
        if(owner.playlist != null && owner.audioService != null)
        {
            Playlist playlist = owner.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                // A non-empty service list that differs from the owner's leaves both lists
                // untouched.
                if(owner.playlist.isSameList(playlist))
                {
                    owner.playlist = playlist;
                    owner.audioService.refresh();
                    owner.audioService.setAutoResume(false);
                    Audio140662.logsStateChanges();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)owner.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setAutoResume(false);
            }
            Audio140662.logsStateChanges();
            // needsRefresh is only examined when the owner has a playlist; it is cleared right
            // after the first track is started.
            if(owner.needsRefresh)
            {
            	Audio140662.playFirstTrack(owner);
                Audio140662.clearNeedsRefresh(owner);
            }
        }
        Audio140662.updateModeIcons(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.serviceConnected = false;
    }
}
