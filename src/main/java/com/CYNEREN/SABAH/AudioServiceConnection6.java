package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, stores the service, restores a paused state, and lines up the service's playlist
 * with this screen's.
 */
final class AudioServiceConnection6 implements ServiceConnection {

    AudioServiceConnection6(Audio140660 owner) {
        audio = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).a();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio140660.resetSeekBar();
        // Paused state is restored before the playlist is matched up.
        if (audio.audioService.u() == PlayerState.Paused) {
            Audio140660.restorePausedState(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.t();

            // A non-empty matching service playlist replaces ours, so both refer to one instance
            // and the adapter is rebound to it.
            if (servicePlaylist != null && servicePlaylist.c() != 0) {
                // When the service's playlist matches ours, take over the
                // service's instance
                if (audio.playlist.a(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.b();
                    audio.audioService.c(Audio140660.getSavedPosition());
                    Audio140660.getSavedPosition();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) audio.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.a(servicePlaylist);
                    }
                }
            } else {
                audio.audioService.a(audio.playlist);
                audio.audioService.b();
                audio.audioService.c(Audio140660.getSavedPosition());
            }
            Audio140660.getSavedPosition();

            // Reload and UI refresh run only after the playlist has been settled.
            if (audio.needsReload) {
                Audio140660.reloadPlaylist(audio);
                Audio140660.refreshUi(audio);
            }
        }
        Audio140660.finishServiceSetup(audio);
    }

    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }

    private final Audio140660 audio;
}
