/*
 * Reacts to the playlist manager's broadcasts for the player activity. After a load or an
 * expansion, it takes the manager's current playlist and reapplies the repeat and shuffle modes
 * stored in preferences. It then hands the playlist to the audio service, rebinds the list and
 * refreshes the mode indicators. A failed load starts an expansion, and an expansion error hides
 * the refresh spinner. Only the load path saves the list again and updates the seek bar.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140762$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio140762 activity;
	
	public Audio140762$PlaylistManagerReceiver(Audio140762 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio140762 activity = this.activity;
		
		String action = intent.getAction();
		
		// Starts true. It is cleared below when there is no service, or when the service holds a
		// different non-null list. Only while it stays true is the service given the new list
		// directly.
		boolean wasPlaying = true;
		
		if ("com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// && binds tighter than ||, so a null service alone clears the flag. A service holding
			// no list, or the same list, keeps it.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameList(activity.playlist)) {
				wasPlaying = false;
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			
			// The list comes from the manager's getCurrentPlaylist, not from the broadcast, and a
			// null result skips every update.
			Playlist loadedPlaylist = Audio140762_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				// The preference modes were read before the swap and override whatever modes the
				// loaded list carries.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.bindPlaylistToList(activity.getListView());

				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Only the load path saves again. The expand request built in expandPlaylist
				// already carries SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				// The blink restarts when the service is paused on this list, because
				// updateSeekBar never starts it.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored list could be loaded, so a fresh expansion is requested.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameList(activity.playlist)) {
				wasPlaying = false;
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			
			Playlist loadedPlaylist = Audio140762_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.bindPlaylistToList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// This runs even when no playlist came back, so the spinner started by expandPlaylist
			// stops.
			activity.hideRefreshProgress();
		} else if (!"com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches this point. valueOf throws for a status name that is not a
			// PlaylistStatus constant.
			String name = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
			if (name != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(name);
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
