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
        Audio140766.access$4000();

        // audioService was just assigned from the binder, so it is non-null for this check.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio140766.access$6800(audio);
        }

        // audioService is set above, so in practice only a null playlist takes this exit.
        if (audio.playlist == null || audio.audioService == null) {
            Audio140766.access$7100(audio);
            return;
        }

        Playlist service_playlist = audio.audioService.getPlaylist();
        // An empty service playlist receives this screen's playlist; a differing one replaces the
        // local playlist and the adapter's.
        if (service_playlist == null || service_playlist.size() == 0) {
            audio.audioService.setPlaylist(audio.playlist);
            audio.audioService.syncPlaylist();
            AudioService service_handle = audio.audioService;
            Audio140766 playback = audio;
            service_handle.setCallback(Audio140766.access$4800());
        } else if (audio.playlist.differsFrom(service_playlist)) {
            audio.playlist = service_playlist;
            audio.audioService.syncPlaylist();
            AudioService service_handle = audio.audioService;
            Audio140766 playback = audio;
            service_handle.setCallback(Audio140766.access$4800());
            Audio140766.access$4800();

            AudioAdapter list = (AudioAdapter) audio.getListAdapter();
            if (list != null) {
                list.setPlaylist(service_playlist);
            }
        }

        Audio140766.access$4800();

        // Restore steps run only after the playlists above are in sync.
        if (audio.pendingPlaylistRestore) {
            Audio140766.access$7600(audio);
            Audio140766.access$7700(audio);
        }

        Audio140766.access$7100(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
