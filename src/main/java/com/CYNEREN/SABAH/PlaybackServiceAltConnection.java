/*
 * Binds an Audio140765 screen to the AudioService. On connect it stores the service, refreshes
 * controls, and starts the time blink when the player is paused. It then makes screen and service
 * share one playlist and turns auto-resume off. Disconnect only clears the connected flag.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceAltConnection implements ServiceConnection {
	final Audio140765 audio;

	public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
		audio.audioService = (AudioService) ((ServiceBinder) ibinder)
				.getService();
		// Set before updatePlayerControls runs, so that call sees the service as connected.
		audio.serviceConnected = true;
		audio.updatePlayerControls();
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.startTimeBlink();
		}
		if ((audio.playlist != null) && (audio.audioService != null)) {
			Playlist servicePlayList = audio.audioService.getPlaylist();
			// A non-empty service copy of this playlist replaces the local one; a null or empty one receives
			// the local playlist instead.
			if ((servicePlayList != null) && (servicePlayList.size() != 0)) {
				// Another screen's playlist is left to the service.
				if (audio.playlist.isSameList(servicePlayList)) {
					audio.playlist = servicePlayList;
					audio.audioService.refresh();
					// Auto-resume is turned off in both branches that touch the playlist.
					audio.audioService.setAutoResume(false);
					PlaylistAdapter adapter = (PlaylistAdapter) audio
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlayList);
					}
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoResume(false);
			}
			// The list view is refreshed only when the screen asked for an initial sync; a
			// non-matching service playlist still reaches this point.
			if (audio.needsInitialSync) {
				audio.refreshList(audio.getListView());
			}
		}
		audio.updateModeIndicators();
	}

	public final void onServiceDisconnected(ComponentName classname) {
		// The audioService reference is kept; only the flag changes.
		audio.serviceConnected = false;
	}

	PlaybackServiceAltConnection(Audio140765 audio) {
		this.audio = audio;
	}
}
