package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioService. On connect the screen takes the service's list when it holds the
 * same tracks, or hands the service its own; a pending auto-play then runs.
 */
final class Audio140666AudioConnection implements ServiceConnection {
	Audio140666AudioConnection(Audio140666 owner) {
		this.owner = owner;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
		owner.serviceBound = true;
		owner.updateSeekBar();
		if (owner.audioService.getState() == PlayerState.Paused) {
			owner.startProgressTicker();
		}
		if (owner.playlist != null) {
			Playlist serviceList = owner.audioService.getPlaylist();
			if (serviceList != null && serviceList.size() != 0) {
				// The activity, service and adapter then share one list.
				if (owner.playlist.isSameList(serviceList)) {
					owner.playlist = serviceList;
					owner.audioService.refresh();
					PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			} else {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
			}
			if (owner.autoPlayPending) {
				owner.updateList(owner.getListView());
			}
		}
		owner.updateModeIndicators();
	}

	public final void onServiceDisconnected(ComponentName name) {
		owner.serviceBound = false;
	}

	private final Audio140666 owner;
}
