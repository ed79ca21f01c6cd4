/*
 * Connects Audio140774 to AudioService and reconciles the two playlists. The seek bar and the
 * pause blink are refreshed first. If the service already holds a matching non-empty list, the
 * screen adopts the service's list; if the service's list is null or empty, the screen's list is
 * pushed to it. needsPlaybackSync then starts the first track, the mode icons are updated last,
 * and disconnecting only clears serviceBound.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio140774 audio;

    PlayerServiceConnection(final Audio140774 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio140774.noOpOnProgressUpdate();
        // A service that is already paused starts the current-time blink at once.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio140774.startTimeBlink(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist service = this.audio.audioService.getPlaylist();
            // A non-empty service list for a different playlist is left alone; neither side's
            // playlist is replaced.
            if (service != null && service.size() != 0) {
                if (this.audio.playlist.isSameList(service)) {
                    // The screen switches to the service's Playlist instance, and the adapter is
                    // pointed at that instance too.
                    this.audio.playlist = service;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setAutoResume(Audio140774.shouldAutoResumeOnConnect());
                    Audio140774.shouldAutoResumeOnConnect();
                    final PlaylistAdapter listAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(service);
                    }
                }
            } 
            else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoResume(Audio140774.shouldAutoResumeOnConnect());
            }
            Audio140774.shouldAutoResumeOnConnect();
            // playFirstTrack and clearStartOnConnect run only after the playlist has been settled
            // above.
            if (this.audio.needsPlaybackSync) {
                Audio140774.playFirstTrack(this.audio);
                Audio140774.clearStartOnConnect(this.audio);
            }
        }
        Audio140774.updateModeIcons(this.audio);
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}
