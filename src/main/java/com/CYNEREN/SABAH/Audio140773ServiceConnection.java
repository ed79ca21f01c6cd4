/*
 * Wires the bound audio service into the activity: on connect it stores the service, refreshes
 * seek bar and blink state, reconciles the activity's playlist with the service's, and may start
 * the first track. Disconnect only clears the bound flag and leaves the service reference in
 * place.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio140773ServiceConnection implements ServiceConnection {
	final Audio140773 audio;

	public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
		audio.audioService = (AudioService) ((ServiceBinder) ibinder)
				.getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		Audio140773.noOpOnProgressUpdate();
		// A service that is already paused on connect starts the time-label blink at once.
		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio140773.startTimeBlink(audio);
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
					audio.audioService
							.setAutoResume(Audio140773.shouldAutoResumeOnConnect());
					Audio140773.shouldAutoResumeOnConnect();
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
						.setAutoResume(Audio140773.shouldAutoResumeOnConnect());
			}
			Audio140773.shouldAutoResumeOnConnect();
			// When needsPlaybackSync is set, the first track is played first and
			// clearStartOnConnect runs after it.
			if (audio.needsPlaybackSync) {
				Audio140773.playFirstTrack(audio);
				Audio140773.clearStartOnConnect(audio);
			}
		}
		// Runs even when the activity has no playlist, so the mode icons are updated after every
		// connect.
		Audio140773.updateModeIcons(audio);
	}

	public final void onServiceDisconnected(ComponentName classname) {
		audio.serviceBound = false;
	}

	Audio140773ServiceConnection(Audio140773 audio) {
		this.audio = audio;
	}
}
