package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the playlist manager service.
 */
public class Audio140755$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio140755 activity;
	
	public Audio140755$PlaylistManagerReceiver(Audio140755 context) {
		super();
		this.activity = context;
	}

	/**
	 * Shows the playlist once it has been loaded or expanded.
	 * 
	 * @param context
	 *            the Context in which the receiver is running.
	 * @param intent
	 *            the Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The background thread has finished loading the playlist.
			boolean playing = activity.audioService == null ? false : activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSameList(
									activity.playlist);
			// playing, computed above, compares the service against the old activity.playlist
			// before it is replaced. A service with no playlist also counts as playing.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder order = activity.getPlayOrder();

			// Get the playlist
			Playlist playlist = Audio140755_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// Save the playlist
				activity.playlist = playlist;
				// The modes stored in preferences override whatever the loaded playlist carries.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);

				// Set the playlist on the service
				activity.setServicePlaylist(activity.playlist);

				// Show the new list contents on screen
				activity.updateList(activity.getListView());
				activity.updateIndicators();

				// A loaded playlist is saved back at once. The expanded branch skips this because
				// expandPlaylist asks for a save after expanding.
				activity.requestSave();

				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.refreshSeekBar();

				// A paused service starts the time display blinking again after the list is
				// swapped.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlinking();
				}
			}
		} else if ("com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The background thread did not load the playlist.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playing = activity.audioService == null ? false : activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSameList(
									activity.playlist);
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder order = activity.getPlayOrder();

			// Get the playlist
			Playlist playlist = Audio140755_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// Save the playlist
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);

				// Set the playlist on the service
				activity.setServicePlaylist(activity.playlist);

				// Show the new list contents on screen
				activity.updateList(activity.getListView());
				activity.updateIndicators();

				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Refresh is complete
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Get the playlist status
			String statusName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Only ERROR_EXPANDING stops the spinner; other failure states leave the screen
				// unchanged.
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
