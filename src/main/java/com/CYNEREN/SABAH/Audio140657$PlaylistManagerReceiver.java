/*
 * Handles the Audio140657 playlist manager's broadcasts for one Audio140657 screen. On a loaded or
 * expanded result it takes the manager's current playlist, reapplies the saved repeat and shuffle
 * modes, and syncs it to the service. It then rebuilds the list and refreshes the icons. A failed
 * load starts an expansion instead. An ERROR broadcast whose status is ERROR_EXPANDING hides the
 * refresh spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140657$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio140657 audioActivity;
    
	public Audio140657$PlaylistManagerReceiver(final Audio140657 audioActivity) {
		super();
		this.audioActivity = audioActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// b decides whether the service is handed the new playlist. It is set when the service
		// holds no playlist, or holds the same list as this screen. The check runs before
		// this.playlist is replaced below, so it compares against the old list.
		boolean b = false;
		if ("com.CYNEREN.SABAH.Audio140657.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (this.audioActivity.audioService != null) {
				if (this.audioActivity.audioService.getPlaylist() == null || this.audioActivity.audioService.getPlaylist().isSameList(this.audioActivity.playlist)) {
					b = true;
				}
			}
			// The modes come from the saved preferences, so a freshly loaded list keeps the user's
			// repeat and shuffle choice rather than the file's.
			final RepeatMode repeatMode = this.audioActivity.getRepeatMode();
			final PlayOrder shuffleMode = this.audioActivity.getShuffleMode();
			final Playlist currentPlaylist = Audio140657_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				this.audioActivity.playlist = currentPlaylist;
				this.audioActivity.playlist.setRepeatMode(repeatMode);
				this.audioActivity.playlist.setPlayOrder(shuffleMode);
				// syncServicePlaylist runs before the adapter is refreshed, so the new list
				// carries the service's current track and player state when the rows are drawn.
				this.audioActivity.syncServicePlaylist(this.audioActivity.playlist);
				this.audioActivity.refreshListAdapter(this.audioActivity.getListView());
				this.audioActivity.updateModeIcons();
				// Only the LOADED path saves here. expandPlaylist already asks the manager to save
				// after expanding.
				this.audioActivity.savePlaylistFile();
				if (b) {
					this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
					this.audioActivity.audioService.refresh();
				}
				this.audioActivity.updatePlaybackControls();
				// If the service is paused on this list, the ticker resumes, as it does when the
				// connection finds the service paused.
				if (this.audioActivity.audioService != null && this.audioActivity.isPlayingPlaylist() && this.audioActivity.audioService.getState() == PlayerState.Paused && this.audioActivity.positionTicker != null) {
					this.audioActivity.positionTicker.start();
				}
			}
		}
		else if ("com.CYNEREN.SABAH.Audio140657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so the manager is asked to build one from the track
			// resource arrays.
			this.audioActivity.expandPlaylist();
		}
		else if ("com.CYNEREN.SABAH.Audio140657.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (this.audioActivity.audioService != null) {
				if (this.audioActivity.audioService.getPlaylist() == null || this.audioActivity.audioService.getPlaylist().isSameList(this.audioActivity.playlist)) {
					b = true;
				}
			}
			final RepeatMode repeatMode2 = this.audioActivity.getRepeatMode();
			final PlayOrder shuffleMode2 = this.audioActivity.getShuffleMode();
			final Playlist currentPlaylist2 = Audio140657_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist2 != null) {
				this.audioActivity.playlist = currentPlaylist2;
				this.audioActivity.playlist.setRepeatMode(repeatMode2);
				this.audioActivity.playlist.setPlayOrder(shuffleMode2);
				this.audioActivity.syncServicePlaylist(this.audioActivity.playlist);
				this.audioActivity.refreshListAdapter(this.audioActivity.getListView());
				this.audioActivity.updateModeIcons();
				if (b) {
					this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
					this.audioActivity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager has no current playlist.
			this.audioActivity.hideRefreshSpinner();
		}
		else if (!"com.CYNEREN.SABAH.Audio140657.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CYNEREN.SABAH.Audio140657.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR broadcasts reach this branch. PLAYLIST_SAVED matches none of the branches
			// and has no effect.
			final String stringExtra = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
			if (stringExtra != null) {
				// The STATUS extra must name a PlaylistStatus constant, or valueOf throws
				// IllegalArgumentException. Of all statuses, only ERROR_EXPANDING does anything.
				switch (PlaylistStatus.valueOf(stringExtra)) {
				case ERROR_EXPANDING:
					this.audioActivity.hideRefreshSpinner();
					break;
				default: {
					
					break;
             
				}
				}
			}
		}
	}
}
