/*
 * Connects Audio140775 to the audio service once bound. It stores the service, refreshes the seek
 * bar and playback state, and calls handlePausedState if the player is paused. It then reconciles
 * playlists: if the service has no list, the activity's list is handed over; if the service holds
 * the same list, the activity and its adapter adopt the service's instance. A different list is
 * left alone, and onBindComplete runs at the end in every case.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ScreenOneServiceConnection implements ServiceConnection {
	final Audio140775 activity;

	ScreenOneServiceConnection(Audio140775 audio) {
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast requires the binder to be a ServiceBinder whose service is an AudioService.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();
		Audio140775.syncPlaybackState();
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio140775.handlePausedState(activity);
		}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();

			// An empty service list counts as no list: the activity's list replaces it, and
			// auto-resume is set from getSavedPosition().
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoResume(Audio140775.getSavedPosition());
			} else if (activity.playlist.isSameList(servicePlaylist)) {
				// Adopting the service's instance means the activity, adapter and service all hold
				// one Playlist object.
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setAutoResume(Audio140775.getSavedPosition());

				Audio140775.getSavedPosition();
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			Audio140775.getSavedPosition();

			// When listNeedsRefresh is set, the playlist view and its scroll position are restored
			// after the playlists are reconciled.
			if (activity.listNeedsRefresh) {
				Audio140775.restorePlaylistView(activity);
				Audio140775.restoreScrollPosition(activity);
			}
		}

		// This runs even when the activity has no playlist.
		Audio140775.onBindComplete(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceConnected = false;
	}
}
