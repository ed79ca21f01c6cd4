/*
 * Gives an Audio140665 screen the bound playback service and reconciles the two playlists. If the
 * service's list holds the same tracks, the screen adopts it. If the service holds no list, the
 * screen's list is handed over. It may then start the first track, and in every case it refreshes
 * the indicators. On disconnect only serviceConnected is cleared.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection23 implements ServiceConnection {
	final Audio140665 audio;

	AudioServiceConnection23(Audio140665 audio140665) {
		audio = audio140665;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		// The binder is cast to ServiceBinder, so the bound service must hand out that type or
		// this throws.
		audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		audio.serviceConnected = true;
		audio.refreshSeekBar();
		if (audio.audioService.getState() == PlayerState.Paused)
			Audio140665.blinkTime(audio);
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// A null or empty service playlist counts as none, so the screen's own list is pushed
			// to the service.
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
			// needsPlaybackSync is cleared right after playFirstTrack, so one pending request
			// starts playback once.
			if (audio.needsPlaybackSync) {
				Audio140665.playFirstTrack(audio);
				Audio140665.clearPlaybackSync(audio);
			}
		}
		// updateIndicators runs whether or not any playlist was synced.
		Audio140665.updateIndicators(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		audio.serviceConnected = false;
	}
}
