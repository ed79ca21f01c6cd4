/*
 * Binds Audio140655 to AudioService. On connect it stores the service, marks it connected, updates
 * the seek bar and starts the ticker if playback is paused. It then reconciles this screen's
 * playlist with the service's, plays a pending first track, and finishes with
 * Audio140655.finishServiceSetup. On disconnect it only clears the connected flag.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio140655AudioServiceConnection implements ServiceConnection {
    final Audio140655 audio;

    Audio140655AudioServiceConnection(Audio140655 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        // A service that was already paused when this screen bound to it gets the ticker started
        // here.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startTicker();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // When the service already holds this same playlist (non-empty), its copy replaces
            // ours.
            if (playlist != null && playlist.size() != 0) {
                if (this.audio.playlist.isSameList(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setAutoResume(false);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // When the service has no playlist or an empty one, it takes ours.
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoResume(false);
            }
            // A pending refresh plays track 0 only after the playlists have been reconciled. The
            // flag is then cleared, so the next connect skips this unless the flag is set again.
            if (this.audio.needsRefresh) {
                this.audio.playTrack(0);
                this.audio.needsRefresh = false;
            }
        }
        // This sits outside the playlist branch, so it runs on every connect, even with no
        // playlist.
        Audio140655.finishServiceSetup(this.audio);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag changes. audioService still refers to the service object received at
        // connect.
        this.audio.serviceConnected = false;
    }
}
