/*
 * Connects the activity to the player service and syncs the two once bound. It stores the service,
 * updates the seek bar, starts the time blink if playback is paused, reconciles playlists, replays
 * a pending list refresh and updates the indicators. On disconnect only the bound flag is cleared,
 * so the service reference stays set.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {
    PlayerServiceConnection4(Audio140752 a) {
        audio = a;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startTimeBlink();
        }
        if (audio.playlist != null) {
            if (audio.audioService != null) {
                Playlist item = audio.audioService.getPlaylist();
                // An empty service takes this playlist; a matching one is
                // adopted instead, so both share one object.
                if (item == null || item.size() == 0) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                } else if (audio.playlist.isSameList(item)) {
                    audio.playlist = item;
                    audio.audioService.refresh();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio
                            .getListAdapter();
                    if (adapter != null) {
                        // The adapter is pointed at the adopted object too, so the list view reads
                        // the same playlist as the player rather than the replaced one.
                        adapter.setPlaylist(item);
                    }

                }
            }
            // A refresh requested before binding is replayed now, and only when a playlist exists.
            if (audio.refreshPending) {
                audio.refreshList(audio.getListView());
            }
        }
        audio.updateIndicators();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }

    private final Audio140752 audio;
}
