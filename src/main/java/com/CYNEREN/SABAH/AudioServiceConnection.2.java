package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio140655 audio;

    AudioServiceConnection(Audio140655 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder, or this cast throws.
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        Audio140655.refreshPlaybackState();
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio140655.showPausedState(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // When the service already holds a non-empty playlist and updateFrom reports true,
            // that playlist replaces ours and playback restarts from the start position.
            if (playlist != null && playlist.size() != 0) {
                if (this.audio.playlist.updateFrom(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.refreshQueue();
                    this.audio.audioService.playFrom(Audio140655.getStartPosition());
                    Audio140655.getStartPosition();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // When the service has no playlist or an empty one, it takes ours and starts from
                // the start position.
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshQueue();
                this.audio.audioService.playFrom(Audio140655.getStartPosition());
            }
            Audio140655.getStartPosition();
            if (this.audio.needsRefresh) {
                Audio140655.refreshPlaylistView(this.audio);
                Audio140655.restorePlaylistScroll(this.audio);
            }
        }
        // Runs whether or not a playlist was synced.
        Audio140655.finishServiceSetup(this.audio);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceConnected = false;
    }
}
