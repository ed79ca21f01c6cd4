/*
 * Playback-service binding callbacks for the owner. On connect it stores the service, refreshes
 * the seek bar and starts the progress ticker if playback is paused. It then reconciles playlists:
 * it adopts the service's list when it is the same list, or hands the owner's list to the service
 * when the service has none. A pending resume then plays track 0, and the shuffle and repeat
 * indicators are redrawn.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection
{
    final Audio140661 owner;

    PlaybackServiceConnection2(Audio140661 audio140661)
    {
        owner = audio140661;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        owner.serviceConnected = true;
        owner.updateSeekBar();
        if(owner.audioService.getState() == PlayerState.Paused)
            owner.progressTicker.start();
        if(owner.playlist != null && owner.audioService != null)
        {
            Playlist playlist = owner.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                // When the service holds a different non-empty list, neither playlist is changed.
                if(owner.playlist.isSameList(playlist))
                {
                    owner.playlist = playlist;
                    owner.audioService.refresh();
                    owner.audioService.setAutoResume(false);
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
            // pendingResume is checked only inside the playlist branch, so it stays set while the
            // owner has no playlist.
            if(owner.pendingResume)
            {
                owner.playTrack(0);
                owner.pendingResume = false;
            }
        }
        owner.updateShuffleIndicator(owner.getShuffleMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.serviceConnected = false;
    }
}
