/*
 * Applies Audio140766_PlaylistManager results to the activity. When a playlist is loaded or
 * expanded, it takes the manager's current playlist, gives it the stored repeat and shuffle modes,
 * syncs it with the service and rebinds the list. A failed load falls back to expanding the
 * playlist from resources. An expansion that finishes or fails with ERROR_EXPANDING removes the
 * refresh spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140766$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio140766 activity;

	public Audio140766$PlaylistManagerReceiver(Audio140766 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.SABAH.Audio140766.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced. The service receives the new
			// list only if it had no playlist or was on the activity's old list.
			boolean sameAsServicePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist)));
			// Save current settings from audio item playlist
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			// Use the new playlist on the audio item
			Playlist newPlaylist = Audio140766_PlaylistManager.getCurrentPlaylist();
			// A null manager playlist leaves the activity playlist, the list and the service
			// untouched.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// Restore settings to audio item playlist
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindPlaylistAdapter(activity.getListView());

				activity.updateModeIcons();

				// Only the LOADED branch starts a save here. The EXPANDED branch does not.
				activity.savePlaylist();
				if (sameAsServicePlaylist) {
					// Set playlist on service
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updatePlaybackUi();
				// Check for paused state
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					// Blink the elapsed time
					activity.startTimeBlink();
				}
			}
		} else if ("com.CYNEREN.SABAH.Audio140766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Try to expand playlist
			activity.expandPlaylist();
		} else if ("com.CYNEREN.SABAH.Audio140766.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same rule as for LOADED: the old list is compared before it is swapped out.
			boolean sameAsServicePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist)));
			// Save current settings from audio item playlist
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			// Use the new playlist on the audio item
			Playlist newPlaylist = Audio140766_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// Restore settings to audio item playlist
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindPlaylistAdapter(activity.getListView());

				activity.updateModeIcons();
				if (sameAsServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// This runs whether or not the manager had a playlist, so the spinner started by
			// expandPlaylist ends with either outcome.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.SABAH.Audio140766.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CYNEREN.SABAH.Audio140766.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// An unknown status name makes valueOf throw. Only ERROR_EXPANDING hides the
				// progress, and other statuses leave the screen unchanged.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
