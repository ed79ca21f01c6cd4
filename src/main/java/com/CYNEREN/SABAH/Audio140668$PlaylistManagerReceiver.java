/*
 * Handles the playlist manager's broadcasts for the audio activity it was built with. A loaded or
 * expanded playlist replaces the activity's playlist, takes the stored repeat and shuffle modes,
 * is synced to the player and is bound to the list. A failed load starts an expansion from
 * resources instead. A finished or failed expansion hides the refresh spinner, and the saved
 * broadcast changes nothing.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140668$PlaylistManagerReceiver
	extends BroadcastReceiver {

	final Audio140668 activity;

	public Audio140668$PlaylistManagerReceiver(Audio140668 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context ctx, Intent i) {
		String action = i.getAction();
		if ("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced, so it compares the service's
			// playlist with the old one; it is also true when the service holds no playlist at
			// all.
			boolean playingThisPlaylist =
				activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
						.getPlaylist().isSameList(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio140668_PlaylistManager.getCurrentPlaylist();
			// When the manager has no current playlist, the activity keeps its old one.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				// Keep the player engine in sync with the activity
				activity.syncPlayerPlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getShuffleMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// Only a loaded playlist is saved here; the expansion request already asks the
				// manager to save after expanding.
				activity.savePlaylist();
				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(
						activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlaybackUi();
				// If the player is paused on this playlist, the progress ticker is restarted, as
				// the Paused state broadcast would do.
				if (activity.audioService != null && activity.isPlayingPlaylist()
					&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
			}
		} else if ("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playingThisPlaylist =
				activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
						.getPlaylist().isSameList(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio140668_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				// Keep the player engine in sync with the activity
				activity.syncPlayerPlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getShuffleMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(
						activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist was available.
			activity.hideRefreshSpinner();
		} else if ("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.ERROR".equals((action))) {
			String statusString =
				i.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// statusString must name a PlaylistStatus constant; of all statuses, only
				// ERROR_EXPANDING hides the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
