/*
 * Connects Audio140670 to the playback service and marks it bound. It updates the controls, and
 * when the service is paused it starts the time blink. It syncs playlists the same way as the
 * Audio140671 connection, and additionally switches off the service's auto-resume whenever it
 * adopts or pushes a playlist. A pending auto-play request is handled after the sync: the first
 * track is played and the flag cleared, so one request leads to one playFirstTrack call.
 * Disconnect only clears serviceBound.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9
        implements ServiceConnection {
    final Audio140670 audio;

    AudioServiceConnection9(Audio140670 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName,
            IBinder ibinder) {
        audio.audioService = (AudioService) ((ServiceBinder) ibinder)
                .getService();
        audio.serviceBound = true;
        audio.updateControls();
        // if service is paused, update controls accordingly
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio140670.startTimeBlink(audio);
        }

        // service running - save playlist and sync with service if needed
        if (audio.playlist != null
                && audio.audioService != null) {
            Playlist serviceplaylist = audio.audioService.getPlaylist();
            if (serviceplaylist != null && serviceplaylist.size() != 0) {
                if (audio.playlist.isSameList(serviceplaylist)) {
                    audio.playlist = serviceplaylist;
                    audio.audioService.refresh();
                    // Auto-resume is turned off only in the two syncing branches; when the service
                    // holds a different non-empty list, its setting is left untouched.
                    audio.audioService.setAutoResume(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) audio
                            .getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(serviceplaylist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoResume(false);
            }

            // Checked after the sync above and only when a local playlist exists; with no playlist
            // the request stays pending for a later connection.
            if (audio.pendingAutoPlay) {
                Audio140670.playFirstTrack(audio);
                Audio140670.clearPendingAutoPlay(audio);
            }
        }
        Audio140670.showModes(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // set connection status
        audio.serviceBound = false;
    }
}
