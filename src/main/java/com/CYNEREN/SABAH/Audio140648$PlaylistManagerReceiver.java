/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist is taken from
 * Audio140648_PlaylistManager's current playlist and given the repeat and shuffle modes stored in
 * preferences. It is then handed to the playback service and bound to the list. A failed load asks
 * for an expansion, whose result comes back here as PLAYLIST_EXPANDED or ERROR, and an ERROR
 * broadcast with ERROR_EXPANDING status only clears the refresh spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140648$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio140648 activity;

		public Audio140648$PlaylistManagerReceiver(Audio140648 audio) {
			super();
			activity = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean serviceHasOurPlaylist = true;
			String action = intent.getAction();
			if ("com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Because && binds tighter than ||, the flag turns false when there is no service
				// or when the service holds a different non-null list. It stays true when the
				// service list is null or the same list, and in that case audioService is non-null
				// below.
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().isSameList(activity.playlist)) {
					serviceHasOurPlaylist = false;
				}
				// Modes are read from preferences before the swap, so the stored choices override
				// whatever the loaded file carried.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();
				Playlist playlist = Audio140648_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					Audio140648.syncServicePlaylist(activity, activity.playlist);
					Audio140648.refreshList(activity, activity.getListView());
					Audio140648.updateModeIndicators(activity);
					// savePlaylist also republishes this list as the manager's current playlist
					// before asking the manager to save it.
					activity.savePlaylist();
					if (serviceHasOurPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					Audio140648.isPlaybackLogEnabled();
					activity.refreshPlaybackUi();
					Audio140648.isPositionLogEnabled();
					// refreshPlaybackUi does not start the paused blink, so it is restarted here
					// when the service is paused on this list.
					if (activity.audioService != null && activity.isPlayingPlaylist()
							&& activity.audioService.getState() == PlayerState.Paused) {
						Audio140648.startTimeBlink(activity);
					}
					Audio140648.isCacheLogEnabled();
				}
			} else if ("com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// expand the default playlist
				activity.expandPlaylist();
			} else if ("com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same steps as the loaded case, reached after expandPlaylist's EXPAND request
				// completes.
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().isSameList(activity.playlist)) {
					serviceHasOurPlaylist = false;
				}
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();
				Playlist playlist = Audio140648_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					Audio140648.syncServicePlaylist(activity, activity.playlist);
					Audio140648.refreshList(activity, activity.getListView());
					Audio140648.updateModeIndicators(activity);
					// There is no explicit save here because the expand request already set
					// SAVE_AFTER_EXPANDING.
					if (serviceHasOurPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					Audio140648.isCacheLogEnabled();
				}
				// Cleared even when no playlist came back, so the spinner stops.
				activity.hideProgressAction();
			} else if ("com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String status = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws for a status name outside PlaylistStatus.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
					}
				}
			}
		}
	}
