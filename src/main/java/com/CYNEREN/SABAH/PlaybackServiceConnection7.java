/*
 * Links the Audio140766 screen to the playback service once the service binds. It stores the
 * service, marks it bound, refreshes the controls, and then matches the screen's playlist to the
 * one the service holds. The mode icons are updated at the end on every path. Disconnection only
 * clears serviceBound.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection7 implements ServiceConnection {
    final Audio140766 audio;

    PlaybackServiceConnection7(Audio140766 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        AudioService service = (AudioService) ((ServiceBinder) binder).getService();
        audio.audioService = service;
        audio.serviceBound = true;
        audio.updatePlaybackUi();

        // If the service is paused at connect time, the time display starts blinking right away.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startTimeBlink();
        }

        // Without a local playlist there is nothing to match. The icons are still updated before
        // returning.
        if (audio.playlist == null || audio.audioService == null) {
            audio.updateModeIcons();
            return;
        }

        Playlist service_playlist = audio.audioService.getPlaylist();
        // An empty service playlist receives this screen's playlist; the service's copy of this
        // playlist replaces the local playlist and the adapter's.
        if (service_playlist == null || service_playlist.size() == 0) {
            audio.audioService.setPlaylist(audio.playlist);
            audio.audioService.refresh();
            audio.audioService.setAutoResume(false);
        } else if (audio.playlist.isSameList(service_playlist)) {
            audio.playlist = service_playlist;
            audio.audioService.refresh();
            audio.audioService.setAutoResume(false);

            PlaylistAdapter list = (PlaylistAdapter) audio.getListAdapter();
            if (list != null) {
                list.setPlaylist(service_playlist);
            }
        }

        // A non-empty service playlist that is a different list matches neither branch above, so
        // both playlists and auto-resume stay as they were. pendingPlaylistRestore then rebinds
        // the list view through bindPlaylistAdapter.
        if (audio.pendingPlaylistRestore) {
            audio.bindPlaylistAdapter(audio.getListView());
        }

        audio.updateModeIcons();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService still refers to the old service object.
        audio.serviceBound = false;
    }
}
