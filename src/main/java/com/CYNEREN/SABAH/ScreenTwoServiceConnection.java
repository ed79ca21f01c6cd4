/*
 * Connects Audio140776 to the audio service. It stores the service, refreshes the controls and
 * starts the ticker if paused. It then aligns the service's playlist with the activity's and
 * updates the mode icons last. Auto-resume is turned off whenever the list is handed over or
 * adopted; a different service list is left untouched.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ScreenTwoServiceConnection implements ServiceConnection {
	final Audio140776 activity;

	ScreenTwoServiceConnection(Audio140776 audio) {
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.refreshControls();
		// A paused player starts the ticker at once.
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio140776.startTicker(activity);
		}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();

			// A null or empty service list is replaced by the activity's list.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoResume(false);
			} else if (activity.playlist.isSameList(servicePlaylist)) {
				// With the same list, the activity and adapter switch to the service's Playlist
				// instance so all three share one object.
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setAutoResume(false);

				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}


			// When needsListRestore is set, the first track is played, and clearNeedsListRestore
			// is called afterwards.
			if (activity.needsListRestore) {
				Audio140776.playFirstTrack(activity);
				Audio140776.clearNeedsListRestore(activity);
			}
		}

		Audio140776.updateModeIcons(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}
}
