/*
 * Gives an Audio140664 screen the bound playback service, marks it bound and updates the controls,
 * starting the position updater when the player is paused. It then reconciles playlists. The
 * screen adopts the service's list when the tracks match, or hands its own list over when the
 * service has none. Last it plays track 0 if a refresh was pending and redraws the shuffle and
 * repeat icons.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection {
	final Audio140664 audio;

	AudioServiceConnection8(Audio140664 audio140664) {
		audio = audio140664;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		audio.serviceBound = true;
		audio.updatePlaybackUi();
		if (audio.audioService.getState() == PlayerState.Paused)
			audio.positionUpdater.start();
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// A null or empty service playlist is treated as none, so setPlaylist receives the
			// screen's list.
			if (playlist != null && playlist.size() != 0) {
				// Take over the service's playlist when it holds the same tracks
				if (audio.playlist.isSameList(playlist)) {
					audio.playlist = playlist;
					audio.audioService.refresh();
					audio.audioService.setAutoResume(false);
					android.widget.ListAdapter listadapter = audio.getListAdapter();
					if (listadapter != null)
						((PlaylistAdapter) listadapter).setPlaylist(playlist);
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoResume(false);
			}
			// refreshPending is cleared after playTrack(0), so one pending refresh starts the
			// first track only once.
			if (audio.refreshPending) {
				audio.playTrack(0);
				audio.refreshPending = false;
			}
		}
		audio.updateShuffleIcon(audio.getPlaylistMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		audio.serviceBound = false;
	}
}
