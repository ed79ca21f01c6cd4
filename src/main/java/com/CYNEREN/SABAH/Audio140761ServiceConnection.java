/*
 * Wires Audio140761 to the bound AudioService. On connect, in this order, it stores the service,
 * refreshes the seek bar, starts the status timer if the player is paused, reconciles the
 * playlists and updates the shuffle and repeat icons. On disconnect, only the bound flag is
 * cleared, and the audioService reference stays set.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio140761ServiceConnection implements ServiceConnection {
    final Audio140761 audio;

    Audio140761ServiceConnection(Audio140761 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        // Only the Paused state starts the status timer; any other state leaves the timer as it
        // is.
        if (audio.audioService.getState() == com.CYNEREN.SABAH.PlayerState.Paused) {
            audio.statusTimer.start();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist holding the same list replaces the local one. A null or empty
            // one is given the local playlist instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist holding a different list leaves both playlists
                // untouched.
                if (audio.playlist.isSameList(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.refresh();
                    AudioService audioservice2 = audio.audioService;
                    audioservice2.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                AudioService audioservice1 = audio.audioService;
                audioservice1.setAutoResume(false);
            }
            // pendingSync refreshes the list view and seek bar again, after the playlists have
            // been reconciled.
            if (audio.pendingSync) {
                audio.updateListView(audio.getListView());
                audio.refreshSeekBar();
            }
        }
        // The icons are updated whether or not a playlist exists.
        audio.updateShuffleIcon(audio.getPlaylistMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
