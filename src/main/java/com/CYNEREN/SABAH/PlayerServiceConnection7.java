/*
 * Finishes binding Audio140762 to the audio service. It stores the service, updates the seek bar
 * and starts the time blink when playback is paused. It then reconciles the screen's playlist with
 * the service's and sets the shuffle and repeat indicators.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection7 implements ServiceConnection {
    final Audio140762 audio;

    PlayerServiceConnection7(Audio140762 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio140762 activity = audio;


        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startTimeBlink();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();

            // A missing or empty service list takes the screen's list. A matching list replaces
            // the screen's copy, so both hold the service's instance and the adapter shows it. A
            // different non-empty list is left untouched.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                AudioService service = audio.audioService;
                Audio140762 owner = audio;
                service.setAutoResume(false);
            } else if (audio.playlist.isSameList(serviceList)) {
                audio.playlist = serviceList;
                audio.audioService.refresh();
                AudioService service = audio.audioService;
                Audio140762 owner = audio;
                service.setAutoResume(false);
                Audio140762 sameOwner = audio;
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(serviceList);
                }
            }

            Audio140762 playerActivity = audio;

            // The list is rebound and the seek bar updated a second time only when
            // needsPlaylistRefresh is set and the screen has a playlist.
            if (audio.needsPlaylistRefresh) {
                audio.bindPlaylistToList(audio.getListView());
                audio.updateSeekBar();
            }
        }

        // The indicators are set even when the screen has no playlist.
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
