package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Audio140757$PlaylistManagerReceiver extends BroadcastReceiver {
	
		final Audio140757 activity;
		
		public Audio140757$PlaylistManagerReceiver(Audio140757 a) {
			super();
			activity = a;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, because afterwards it would
				// compare against the new list. A service with no playlist counts as playing this
				// one.
				boolean isPlayingThisPlaylist = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameList(activity.playlist)));
				
				//  save the current repeat mode and shuffle mode before we switch to a new playlist
				RepeatMode savedRepeatMode = activity.getRepeatMode();
				PlayOrder savedShuffleMode = activity.getPlaylistMode();
				
				//  switch to the new playlist
				Playlist newPlaylist = Audio140757_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(savedRepeatMode);
					activity.playlist.setPlayOrder(savedShuffleMode);
					
					activity.syncServicePlaylist(activity.playlist);
					
					//  update the list to show the new playlist and settings
					activity.bindListAdapter(activity.getListView());
					activity.updateModeIcons();
					
					//  save the new playlist
					activity.savePlaylistFile();
					
					if (isPlayingThisPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					
					activity.updateSeekBar();

					//  update the player state to reflect what's actually going on
					if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
						activity.startProgressTicker();
					}
				}
			}
			else if ("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no saved list to load, the playlist is rebuilt from resources by expanding.
				activity.expandPlaylist();
			}
			else if ("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isPlayingThisPlaylist = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameList(activity.playlist)));
				
				//  save the current repeat mode and shuffle mode before we switch to a new playlist
				RepeatMode savedRepeatMode = activity.getRepeatMode();
				PlayOrder savedShuffleMode = activity.getPlaylistMode();
				
				//  switch to the new playlist
				Playlist newPlaylist = Audio140757_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(savedRepeatMode);
					activity.playlist.setPlayOrder(savedShuffleMode);
					
					activity.syncServicePlaylist(activity.playlist);
					
					//  update the list to show the new playlist and settings
					activity.bindListAdapter(activity.getListView());
					activity.updateModeIcons();
					
					if (isPlayingThisPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}

				// The spinner is hidden even when the manager gave no playlist.
				activity.hideRefreshProgress();
			}
			else if ("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				//  nothing to do
			}
			else if ("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.ERROR".equals(action)) {
				String sStatus = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
				if (sStatus != null) {
					// The STATUS extra must be a PlaylistStatus constant name. Only an expansion
					// error stops the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
					switch(status) {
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
