/*
 * Binds an Audio140764 screen to the AudioService. On connect it stores the service, refreshes the
 * player UI, and blinks the time when the player is paused. It then reconciles the playlists,
 * setting auto-resume from shouldAutoResumeOnConnect. Finally it plays the first track if an
 * initial sync was requested, and updates the mode icons.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection {
	final Audio140764 audio;

	public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
		audio.audioService = (AudioService) ((ServiceBinder) ibinder)
				.getService();
		// Set before refreshPlayerUi so the refresh sees a bound service.
		audio.serviceBound = true;
		audio.refreshPlayerUi();
		Audio140764.noOpOnProgressUpdate();
		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio140764.startTimeBlink(audio);
		}
		if ((audio.playlist != null) && (audio.audioService != null)) {
			Playlist servicePlayList = audio.audioService.getPlaylist();
			// A null or empty service playlist is replaced by the local one; a matching one
			// replaces the local one, so activity, adapter and service share one instance.
			if ((servicePlayList != null) && (servicePlayList.size() != 0)) {
				// Any other playlist is left alone.
				if (audio.playlist.isSameList(servicePlayList)) {
					audio.playlist = servicePlayList;
					audio.audioService.refresh();
					// The value shouldAutoResumeOnConnect returns at this moment decides
					// auto-resume.
					audio.audioService
							.setAutoResume(Audio140764.shouldAutoResumeOnConnect());
					Audio140764.shouldAutoResumeOnConnect();
					PlaylistAdapter adapter = (PlaylistAdapter) audio
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlayList);
					}
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService
						.setAutoResume(Audio140764.shouldAutoResumeOnConnect());
			}
			Audio140764.shouldAutoResumeOnConnect();
			if (audio.needsInitialSync) {
				// playFirstTrack runs before clearStartOnConnect.
				Audio140764.playFirstTrack(audio);
				Audio140764.clearStartOnConnect(audio);
			}
		}
		// Runs even when the screen has no playlist.
		Audio140764.updateModeIcons(audio);
	}

	public final void onServiceDisconnected(ComponentName classname) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.serviceBound = false;
	}

	PlaybackServiceConnection6(Audio140764 audio) {
		this.audio = audio;
	}
}
