/*
 * Finishes binding Audio140763 to the audio service. It stores the service, refreshes the player
 * UI and starts the progress ticker when playback is paused. It then reconciles the screen's
 * playlist with the service's and updates the mode icons.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerAltServiceConnection implements ServiceConnection {
    final Audio140763 audio;

    PlayerAltServiceConnection(Audio140763 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.mAudioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.mServiceBound = true;
        audio.refreshPlayerUi();

        if (audio.mAudioService.getState() == PlayerState.Paused) {
            Audio140763.startProgressTicker(audio);
        }

        if (audio.mPlaylist != null && audio.mAudioService != null) {
            Playlist serviceList = audio.mAudioService.getPlaylist();

            // A missing or empty service list takes the screen's list. A matching list replaces
            // the screen's copy, so both hold the service's instance and the adapter shows it. A
            // different non-empty list is left untouched.
            if (serviceList == null || serviceList.size() == 0) {
                audio.mAudioService.setPlaylist(audio.mPlaylist);
                audio.mAudioService.refresh();
                AudioService service = audio.mAudioService;
                Audio140763 owner = audio;
                service.setAutoResume(false);
            } else if (audio.mPlaylist.isSameList(serviceList)) {
                audio.mPlaylist = serviceList;
                audio.mAudioService.refresh();
                AudioService service = audio.mAudioService;
                Audio140763 owner = audio;
                service.setAutoResume(false);
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(serviceList);
                }
            }


            // This runs whether or not the lists were reconciled, as long as the screen has a
            // playlist.
            if (audio.mNeedsInitialSync) {
                Audio140763.updateListAdapter(audio, audio.getListView());
            }
        }

        Audio140763.updateModeIcons(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.mServiceBound = false;
    }
}
