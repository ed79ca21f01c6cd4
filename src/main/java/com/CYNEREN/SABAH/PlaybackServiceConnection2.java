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
        Audio140661.resetPlaybackDisplay();
        if(owner.audioService.getState() == PlayerState.Paused)
            Audio140661.showPausedState(owner);
        if(owner.playlist != null && owner.audioService != null)
        {
            Playlist playlist = owner.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                if(owner.playlist.isDifferent(playlist))
                {
                    owner.playlist = playlist;
                    owner.audioService.play();
                    owner.audioService.playItem(Audio140661.getCurrentIndex());
                    Audio140661.getCurrentIndex();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)owner.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.play();
                owner.audioService.playItem(Audio140661.getCurrentIndex());
            }
            Audio140661.getCurrentIndex();
            if(owner.pendingResume)
            {
                Audio140661.reloadPlaylistState(owner);
                Audio140661.refreshPlaylistView(owner);
            }
        }
        Audio140661.refreshControls(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.serviceConnected = false;
    }
}
