package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the activity's playlist with the one
 * the service holds.
 */
final class PlayerServiceConnection7 implements ServiceConnection {
    final Audio140762 audio;

    PlayerServiceConnection7(Audio140762 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio140762 activity = audio;
        Audio140762.resetPlaybackViews();


        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio140762.clearPlaybackDisplay(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();

            // If the service has no playlist or an empty one, this activity's playlist is given to
            // it.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.loadPlaylist();
                AudioService service = audio.audioService;
                Audio140762 owner = audio;
                service.setPlaylistId(Audio140762.getPlaylistId());
            } else if (audio.playlist.matches(serviceList)) {
                audio.playlist = serviceList;
                audio.audioService.loadPlaylist();
                AudioService service = audio.audioService;
                Audio140762 owner = audio;
                service.setPlaylistId(Audio140762.getPlaylistId());
                Audio140762 sameOwner = audio;
                Audio140762.getPlaylistId();
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(serviceList);
                }
            }

            Audio140762 playerActivity = audio;
            Audio140762.getPlaylistId();

            // Views and playlist state are resynced only when a refresh was requested. Otherwise
            // the existing views stay as they are.
            if (audio.needsPlaylistRefresh) {
                Audio140762.refreshPlaylistViews(audio);
                Audio140762.syncPlaylistState(audio);
            }
        }

        Audio140762.updatePlayerViews(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared here. audioService is left holding its last reference.
        audio.serviceBound = false;
    }
}
