package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, stores the audio service, blinks the time of a paused track and lines up the service's
 * playlist with this screen's.
 */
final class Audio140778PlayerConnection implements ServiceConnection {
    Audio140778PlayerConnection(Audio140778 owner) {
        this.owner = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.bound = true;
        owner.updateSeekBar();
        if (owner.audioService.getState() == PlayerState.Paused && owner.progressTicker != null) {
            owner.progressTicker.start();
        }
        if (owner.playlist != null) {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            // An empty service takes this screen's list; a service holding the same tracks keeps
            // its list, which the screen and the adapter then share.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setAutoResume(false);
            } else if (owner.playlist.isSameList(servicePlaylist)) {
                owner.playlist = servicePlaylist;
                owner.audioService.refresh();
                owner.audioService.setAutoResume(false);
                PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
        owner.updateShuffleIndicator(owner.getShuffleMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name) {
        owner.bound = false;
    }

    private final Audio140778 owner;
}
