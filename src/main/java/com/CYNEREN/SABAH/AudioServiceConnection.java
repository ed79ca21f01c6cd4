/*
 * Attaches Audio140647 to its AudioService once bound: the service is stored, the bound flag set
 * and onServiceBound run, then the activity's playlist is reconciled with the service's. An empty
 * or missing service playlist is replaced by the activity's; a matching one is adopted by the
 * activity and its list adapter. finishServiceSetup runs at the end of every connection.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio140647 audio;

    AudioServiceConnection(Audio140647 paramAudio140647) {
        this.audio = paramAudio140647;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName,
                                         IBinder paramIBinder) {
        AudioService audioService = null;
        // The binder must be a ServiceBinder wrapping an AudioService, otherwise this throws
        // ClassCastException.
        audioService = (AudioService) ((ServiceBinder) paramIBinder).getService();
        this.audio.audioService = audioService;
        this.audio.serviceBound = true;
        this.audio.onServiceBound();
        Audio140647.isPlaybackLogEnabled();
        // A service that is already paused when bound starts the current-time blink.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio140647.startTimeBlink(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // A different, non-empty service playlist falls through both branches and is left as
            // it is.
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoResume(Audio140647.isCacheLogEnabled());
            } else if (this.audio.playlist.isSameList(playlist)) {
                this.audio.playlist = playlist;
                this.audio.audioService.refresh();
                this.audio.audioService
                        .setAutoResume(Audio140647.isCacheLogEnabled());
                Audio140647.isCacheLogEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio
                        .getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio140647.isCacheLogEnabled();
            // The pending first-track play happens only when the activity had a playlist.
            if (this.audio.pendingListSync) {
                Audio140647.playFirstTrack(this.audio);
                Audio140647.clearPendingAutoPlay(this.audio);
            }
        }
        Audio140647.finishServiceSetup(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.audio.serviceBound = false;
    }
}
