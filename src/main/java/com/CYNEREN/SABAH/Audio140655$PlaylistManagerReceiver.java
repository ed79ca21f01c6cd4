/*
 * Handles the playlist manager's broadcasts for the owning activity. A loaded or expanded playlist
 * is read from the manager's static current playlist and given the repeat and play order saved in
 * preferences. It is then handed to the audio service and shown in the list. A not-loaded result
 * starts an expansion instead, and an expand error hides the refresh progress.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140655$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio140655 activity;

	public Audio140655$PlaylistManagerReceiver (Audio140655 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.SABAH.Audio140655.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// wasPlaying is false without a service. It is true when the service holds no
			// playlist, or holds one that isSameList matches with the activity's playlist from
			// before the swap. Only then is the new list forced onto the service a second time
			// below.
			boolean wasPlaying = activity.audioService == null ? false :
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSameList(activity.playlist));
			// The saved modes are reapplied to the incoming playlist, so a reload keeps the user's
			// shuffle and repeat choices.
			RepeatMode restoredRepeatMode = activity.getRepeatMode();
			PlayOrder restoredPlayOrder = activity.getPlaylistMode();
			Playlist tempPlaylist = Audio140655_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(restoredRepeatMode);
				activity.playlist.setPlayOrder(restoredPlayOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded branch saves straight away. The expand request sent by
				// expandPlaylist already carries SAVE_AFTER_EXPANDING.
				activity.savePlaylist();

				if (wasPlaying) {
					// Set service playlist to new playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused track gets its ticker back here, because updateSeekBar never starts it.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTicker();
				}
			}
		} else if ("com.CYNEREN.SABAH.Audio140655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to a full expansion, which also shows the refresh progress.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.SABAH.Audio140655.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = activity.audioService == null ? false :
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSameList(activity.playlist));
			RepeatMode restoredRepeatMode = activity.getRepeatMode();
			PlayOrder restoredPlayOrder = activity.getPlaylistMode();
			Playlist tempPlaylist = Audio140655_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(restoredRepeatMode);
				activity.playlist.setPlayOrder(restoredPlayOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateModeIndicators();

				if (wasPlaying) {
					// Set service playlist to new playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when the manager has no current playlist to hand over.
			activity.hideExpandProgress();
		} else if ("com.CYNEREN.SABAH.Audio140655.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		} else if ("com.CYNEREN.SABAH.Audio140655.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a name that is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING is acted on: it clears the progress that expandPlaylist showed.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideExpandProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
