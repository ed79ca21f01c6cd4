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
        Audio140662.resetPlaybackDisplay();
        if(owner.audioService.getState() == PlayerState.Paused)
            Audio140662.showPausedState(owner);
        if(owner.playlist != null && owner.audioService != null)
        {
            Playlist playlist = owner.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                if(owner.playlist.isDifferent(playlist))
                {
                    owner.playlist = playlist;
                    owner.audioService.play();
                    owner.audioService.playItem(Audio140662.getCurrentIndex());
                    Audio140662.getCurrentIndex();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)owner.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.play();
                owner.audioService.playItem(Audio140662.getCurrentIndex());
            }
            Audio140662.getCurrentIndex();
            if(owner.pendingShow)
            {
            	Audio140662.reloadPlaylistState(owner);
                Audio140662.refreshPlaylistView(owner);
            }
        }
        Audio140662.refreshControls(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.serviceConnected = false;
    }
}
