/*
 * Applies playlist manager results to the Audio140650 screen. A loaded or expanded playlist
 * replaces activity.playlist, takes the repeat and shuffle modes stored in preferences, is handed
 * to the audio service and is redrawn. A failed load starts an expansion. Whether the service was
 * following this screen's list is measured before the swap, because afterwards activity.playlist
 * already points to the new object. Only the loaded branch saves, since the expand request itself
 * asks the manager to save after expanding. The refresh spinner stops after any expansion result
 * and on an ERROR_EXPANDING status.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140650$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio140650 activity;
		
		public Audio140650$PlaylistManagerReceiver(Audio140650 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// This is also true when the service has no playlist yet, so an idle service is
				// given the new list.
				boolean wasPlayingPlaylist = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSameList(activity.playlist));
 				
				// Modes come from preferences, so the user's stored choice wins over whatever the
				// loaded file carried.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();
				
				// The manager passes its result through this static slot, not through the intent
				// extras.
				Playlist newPlaylist = Audio140650_PlaylistManager.getCurrentPlaylist();

				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					// This keeps the service's current track selected when that track is still in
					// the new list.
					activity.syncServicePlaylist(activity.playlist);
		        	activity.updateListAdapter(activity.getListView());
		        	activity.updateModeIcons();
		        	
		        	// The loaded list is written back through the manager via savePlaylist.
		        	activity.savePlaylist();
		        	
		        	// Play if we were already playing
		        	if (wasPlayingPlaylist) {
		        		activity.audioService.setPlaylist(activity.playlist);
		        		activity.audioService.refresh();
		            }
	
		        	activity.updateSeekBar();
		        	
		        	// A paused service makes the time blink again after the seek bar refresh.
		        	if (activity.audioService != null && activity.isPlayingPlaylist()
		        			&& activity.audioService.getState() == PlayerState.Paused) {
		        		activity.startTimeBlink();
		        	}
				}
			} else if ("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Not loaded -- expand and save
				activity.expandPlaylist();
			} else if ("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean wasPlayingPlaylist = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSameList(activity.playlist));
 				
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();
				
				Playlist newPlaylist = Audio140650_PlaylistManager.getCurrentPlaylist();

				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					activity.syncServicePlaylist(activity.playlist);
		        	activity.updateListAdapter(activity.getListView());
		        	activity.updateModeIcons();
		        	
		        	// Play if we were already playing
		        	if (wasPlayingPlaylist) {
		        		activity.audioService.setPlaylist(activity.playlist);
		        		activity.audioService.refresh();
		            }
				}
				
	        	// The spinner stops even when no playlist came back.
	        	activity.hideProgress();
			} else if (!"com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS"); 
				
				if (statusString != null) {
					// Only ERROR_EXPANDING needs an action; valueOf throws for a status name it
					// does not know.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch(status) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
						
					default:
						break;
					}
				}
			}

		}
	}
