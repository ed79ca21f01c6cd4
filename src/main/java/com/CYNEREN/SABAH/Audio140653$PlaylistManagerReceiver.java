/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist replaces the
 * activity's list, takes the saved repeat and shuffle modes, and is pushed to the audio service,
 * the list view and the indicators. When no saved playlist exists, expansion from resources
 * starts. An expansion result or an expansion error hides the refresh spinner. Whether the service
 * was playing the activity's list is decided before the playlist field is swapped, because
 * afterwards the check would compare against the new list.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The broadcast receiver for the playlist manager service.
 */
public class Audio140653$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio140653 activity;

	public Audio140653$PlaylistManagerReceiver(Audio140653 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CYNEREN.SABAH.Audio140653.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// By operator precedence the test reads: no service, or (the service has a playlist
			// and it is not the same list). A service with no playlist yet therefore still counts
			// as playing this list.
			boolean isPlayingThisPlaylist = true;

			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameList(
							activity.playlist)) {
				isPlayingThisPlaylist = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			// The manager hands over its result through a static current playlist, not through the
			// intent.
			Playlist managedPlaylist = Audio140653_PlaylistManager
					.getCurrentPlaylist();

			if (managedPlaylist != null) {
				activity.playlist = managedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				activity.updateIndicators();

				// Unlike the expanded branch below, the loaded list is written back through the
				// manager here.
				activity.savePlaylist();

				// The flag is true only when audioService was non-null, so this call cannot hit a
				// null service.
				if (isPlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateProgress();

				// Paused playback makes the time blink, as the PAUSED broadcast would.
				if (activity.audioService != null
						&& activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}

		} else if ("com.CYNEREN.SABAH.Audio140653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {

			// No saved playlist, so expand it from the resources
			activity.expandPlaylist();

		} else if ("com.CYNEREN.SABAH.Audio140653.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isPlayingThisPlaylist = true;

			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameList(
							activity.playlist)) {
				isPlayingThisPlaylist = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist managedPlaylist = Audio140653_PlaylistManager
					.getCurrentPlaylist();
			if (managedPlaylist != null) {
				activity.playlist = managedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				activity.updateIndicators();
				if (isPlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs whether or not a playlist was produced, so the spinner is hidden after every
			// expand result.
			activity.hideRefreshProgress();

		} else if ("com.CYNEREN.SABAH.Audio140653.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {

			// We don't care about this event

		} else if ("com.CYNEREN.SABAH.Audio140653.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusString = intent
					.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");

			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {

				case ERROR_EXPANDING:

					// Hide expand progress
					activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
