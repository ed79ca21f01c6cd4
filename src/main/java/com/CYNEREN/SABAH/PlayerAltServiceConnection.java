package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the activity's playlist with the one
 * the service holds.
 */
final class PlayerAltServiceConnection implements ServiceConnection {
    final Audio140763 audio;

    PlayerAltServiceConnection(Audio140763 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.refreshPlayerUi();
        Audio140763 activity = audio;
        Audio140763.resetPlaybackViews();

        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio140763.clearPlaybackDisplay(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();

            // If the service has no playlist or an empty one, this activity's playlist is given to
            // it.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.loadPlaylist();
                AudioService service = audio.audioService;
                Audio140763 owner = audio;
                service.setPlaylistId(Audio140763.getPlaylistId());
            } else if (audio.playlist.matches(serviceList)) {
                audio.playlist = serviceList;
                audio.audioService.loadPlaylist();
                AudioService service = audio.audioService;
                Audio140763 owner = audio;
                service.setPlaylistId(Audio140763.getPlaylistId());
                Audio140763 sameOwner = audio;
                Audio140763.getPlaylistId();
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(serviceList);
                }
            }

            Audio140763 playerActivity = audio;
            Audio140763.getPlaylistId();

            // Views and playlist state are resynced only when an initial sync is requested.
            // Otherwise the existing views stay as they are.
            if (audio.needsInitialSync) {
                Audio140763.refreshPlaylistViews(audio);
                Audio140763.syncPlaylistState(audio);
            }
        }

        Audio140763.updatePlayerViews(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared here. audioService is left holding its last reference.
        audio.serviceBound = false;
    }
}
