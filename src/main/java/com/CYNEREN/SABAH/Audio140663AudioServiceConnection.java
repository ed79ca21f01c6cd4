package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, stores the service, blinks the time of a paused track, and lines up the service's
 * playlist with this screen's.
 */
final class Audio140663AudioServiceConnection implements ServiceConnection {
    Audio140663AudioServiceConnection(Audio140663 owner) {
        this.owner = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.bound = true;
        owner.updateSeekBar();
        if (owner.audioService.getState() == PlayerState.Paused) {
            Audio140663.startTimeBlink(owner);
        }
        if (owner.playlist != null) {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A service list with the same tracks replaces ours, so the screen, the service
                // and the adapter share one list.
                if (owner.playlist.isSameList(servicePlaylist)) {
                    owner.playlist = servicePlaylist;
                    owner.audioService.refresh();
                    owner.audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setAutoResume(false);
            }
            if (owner.needsListSync) {
                Audio140663.playFirstTrack(owner);
                Audio140663.clearNeedsListSync(owner);
            }
        }
        Audio140663.updateModeIndicators(owner);
    }

    public final void onServiceDisconnected(ComponentName name) {
        owner.bound = false;
    }

    private final Audio140663 owner;
}
