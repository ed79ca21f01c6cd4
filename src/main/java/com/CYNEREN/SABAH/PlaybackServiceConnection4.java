package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for playback service.
 * Handles bind/unbind and initial service state.
 */
final class PlaybackServiceConnection4
implements ServiceConnection {
    final Audio140669 audio;

    PlaybackServiceConnection4(Audio140669 audio1) {
        audio = audio1;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceConnected = true;
        audio.refreshPlaybackUi();
        Audio140669.syncPlaybackState();
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.updatePausedState();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist svcPlaylist = audio.audioService.getPlaylist();
            // A null or empty service playlist is replaced with ours. A non-empty one is adopted
            // only when isSameList holds; otherwise both playlists stay as they are.
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                // Adopt the service playlist only if its items match ours
                if (audio.playlist.isSameList(svcPlaylist)) {
                    audio.playlist = svcPlaylist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoResume(Audio140669.getSavedPosition());
                    Audio140669.getSavedPosition();
                    // Update adapter with service playlist to ensure indices match
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                // Service has no playlist yet: hand ours over
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoResume(Audio140669.getSavedPosition());
            }
            Audio140669.getSavedPosition();
            // A pending position is restored before it is synced.
            if (audio.pendingPositionSync) {
                audio.restoreSeekPosition();
                audio.syncPendingPosition();
            }
        }
        audio.syncServiceUi();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag changes here. audioService keeps its last reference.
        audio.serviceConnected = false;
    }
}
