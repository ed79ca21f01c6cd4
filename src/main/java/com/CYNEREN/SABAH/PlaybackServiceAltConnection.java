package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceAltConnection implements ServiceConnection {
	final Audio140765 audio;

	public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
		// Throws ClassCastException if the binder is not a ServiceBinder.
		audio.audioService = (AudioService) ((ServiceBinder) ibinder)
				.getService();
		audio.serviceConnected = true;
		audio.updatePlayerControls();
		Audio140765.access$4000();
		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio140765.access$6800(audio);
		}
		if ((audio.playlist != null) && (audio.audioService != null)) {
			Playlist servicePlayList = audio.audioService.getPlaylist();
			// A non-empty service playlist replaces the local one; a null or empty one receives
			// the local playlist instead.
			if ((servicePlayList != null) && (servicePlayList.size() != 0)) {
				// Matching playlists are left untouched.
				if (audio.playlist.differsFrom(servicePlayList)) {
					audio.playlist = servicePlayList;
					audio.audioService.syncPlaylist();
					audio.audioService
							.setClient(Audio140765.access$4800());
					Audio140765.access$4800();
					PlaylistAdapter adapter = (PlaylistAdapter) audio
							.getListAdapter();
					if (adapter != null) {
						adapter.updatePlaylist(servicePlayList);
					}
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.syncPlaylist();
				audio.audioService
						.setClient(Audio140765.access$4800());
			}
			Audio140765.access$4800();
			if (audio.needsInitialSync) {
				Audio140765.access$7600(audio);
				Audio140765.access$7700(audio);
			}
		}
		// Runs whether or not a local playlist exists.
		Audio140765.access$7100(audio);
	}

	public final void onServiceDisconnected(ComponentName classname) {
		audio.serviceConnected = false;
	}

	PlaybackServiceAltConnection(Audio140765 audio) {
		this.audio = audio;
	}
}
