package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, stores the audio service, blinks the time of a paused track and lines up the service's
 * playlist with this screen's.
 */
final class Audio140771AudioServiceConnection implements ServiceConnection {
	Audio140771AudioServiceConnection(Audio140771 owner) {
		this.owner = owner;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		owner.audioService = (AudioService) ((ServiceBinder) service).getService();
		owner.serviceBound = true;
		owner.updateSeekBar();
		if (owner.audioService.getState() == PlayerState.Paused) {
			owner.startPositionTicker();
		}
		if (owner.playlist != null) {
			Playlist servicePlaylist = owner.audioService.getPlaylist();
			// An empty service takes this screen's list; a service holding the same tracks keeps
			// its list, which the screen and the adapter then share.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				owner.audioService.setAutoResume(false);
			} else if (owner.playlist.isSameList(servicePlaylist)) {
				owner.playlist = servicePlaylist;
				owner.audioService.refresh();
				owner.audioService.setAutoResume(false);
				PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		}
		owner.updateModeIndicators();
	}

	public final void onServiceDisconnected(ComponentName name) {
		owner.serviceBound = false;
	}

	private final Audio140771 owner;
}
