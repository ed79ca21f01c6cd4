/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist
 * replaces the activity's list, takes the stored repeat and shuffle modes, is handed to the
 * service, and refreshes the list and indicators. A failed load starts an expansion, and an
 * expansion error hides the refresh spinner. The new list is read from
 * Audio140660_PlaylistManager.getCurrentPlaylist, not from the intent.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
public class Audio140660$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio140660 activity;

	public Audio140660$PlaylistManagerReceiver(Audio140660 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Stays false without a bound service, which also stops the later setPlaylist call from
		// running on a null service.
		boolean servicePlaysPlaylist = false;

		if ("com.CYNEREN.SABAH.Audio140660.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.audioService != null) {
				// Computed before activity.playlist is replaced, so it asks whether the service
				// had no list or was playing the old one.
				servicePlaysPlaylist = activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist);
			}
			// The modes come from the activity's preferences and are applied to the newly loaded
			// list.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio140660_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();
				// The service gets the new list only if it had no list or was playing the old one;
				// otherwise it keeps whatever it plays.
				if (servicePlaysPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// When the service is paused on this list, the ticker is restarted, just as the
				// audio receiver does on a Paused broadcast.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressDisplay != null) {
						activity.progressDisplay.start();
					}
				}
			}
		} else if ("com.CYNEREN.SABAH.Audio140660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to expanding the list from its resources.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.SABAH.Audio140660.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same sequence as the loaded case, except that the list is not saved again and the
			// seek bar is not refreshed.
			if (activity.audioService != null) {
				servicePlaysPlaylist = activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist);
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio140660_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (servicePlaysPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist was delivered.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.SABAH.Audio140660.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// STATUS must name a PlaylistStatus constant. Only ERROR_EXPANDING has an effect,
				// and it hides the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
