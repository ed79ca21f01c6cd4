/*
 * Binds the player screen to the playback service and reconciles their state on connect.
 * onServiceConnected stores the service, sets serviceBound, refreshes the seek bar and starts
 * progressDisplay if the service is Paused. It then adopts the service's playlist, pushes the
 * screen's own playlist to the service, or leaves both alone, and finally refreshes the shuffle
 * and repeat indicators. onServiceDisconnected only clears serviceBound and leaves the stored
 * service reference as it is.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {

    AudioServiceConnection6(Audio140660 owner) {
        audio = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.progressDisplay.start();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();

            // A null or empty service playlist receives ours. A non-empty one is adopted only when
            // isSameList matches; otherwise neither side changes.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // When the service's playlist matches ours, take over the
                // service's instance
                if (audio.playlist.isSameList(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoResume(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) audio.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoResume(false);
            }

            // A pending reload plays index 0 once and then clears the flag, so a later reconnect
            // does not restart playback.
            if (audio.needsReload) {
                audio.playTrack(0);
                audio.needsReload = false;
            }
        }
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }

    private final Audio140660 audio;
}
