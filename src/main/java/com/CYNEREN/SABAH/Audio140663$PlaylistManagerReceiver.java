package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver gets messages from the PlaylistManager service.
 */
public class Audio140663$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio140663 activity;

	public Audio140663$PlaylistManagerReceiver(Audio140663 listActivity) {
		this.activity = listActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.SABAH.Audio140663.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced, so it compares against the old one. A
			// service with no playlist counts as playing it.
			boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));

			// Get existing playlist modes
			RepeatMode existingRepeatMode = activity.getRepeatMode();
			PlayOrder existingPlayOrder = activity.getShuffleMode(); 

			Playlist p = Audio140663_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				// The loaded playlist takes the stored modes read above, overriding its own.
				activity.playlist = p;

				// Apply repeat mode to the loaded playlist.
				activity.playlist.setRepeatMode(existingRepeatMode);

				// Apply shuffle mode to the loaded playlist.
				activity.playlist.setPlayOrder(existingPlayOrder);
				
				// Sync up the players
				Audio140663.syncServicePlaylist(activity, activity.playlist);
				
				Audio140663.refreshListAdapter(activity, activity.getListView());
				Audio140663.updateModeIndicators(activity);
				// The freshly loaded playlist is saved straight back.
				activity.savePlaylist();

				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				// A paused service makes the time blink after the seek bar refresh.
				activity.updateSeekBar();
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Audio140663.startTimeBlink(activity);
				}
			}
		} else if ("com.CYNEREN.SABAH.Audio140663.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist loaded, expand it instead.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.SABAH.Audio140663.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));

			// Get existing playlist modes
			RepeatMode existingRepeatMode = activity.getRepeatMode();
			PlayOrder existingPlayOrder = activity.getShuffleMode(); 

			Playlist p = Audio140663_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;

				// Apply repeat mode to the loaded playlist.
				activity.playlist.setRepeatMode(existingRepeatMode);

				// Apply shuffle mode to the loaded playlist.
				activity.playlist.setPlayOrder(existingPlayOrder);
				
				// Sync up the playlist in the service.
				Audio140663.syncServicePlaylist(activity, activity.playlist);
				
				Audio140663.refreshListAdapter(activity, activity.getListView());
				Audio140663.updateModeIndicators(activity);

				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.SABAH.Audio140663.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.CYNEREN.SABAH.Audio140663.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// Only an expansion error affects the UI: it stops the refresh progress.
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
