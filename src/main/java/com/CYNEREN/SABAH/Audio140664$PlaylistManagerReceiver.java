/*
 * Reacts to the playlist manager's broadcasts for Audio140664. A loaded or expanded playlist
 * replaces the activity's list, takes the repeat mode and play order kept in preferences, is
 * synced with the audio service and redisplayed. A load that found nothing starts an expansion,
 * and an expansion result or an expansion error hides the refresh progress. The service check runs
 * before the activity's list is replaced, because it compares the service's list with the old one.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140664$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio140664 activity;
	
	public Audio140664$PlaylistManagerReceiver(Audio140664 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean serviceCopiedShuffleList = false;
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				// True when a service is bound and either holds no list or holds the same list the
				// activity showed before this load; such a service is handed the new list below.
				serviceCopiedShuffleList = (servicePlaylist == null) ? true : servicePlaylist.isSameList(activity.playlist);
			}
		    // Read before the list is replaced; both getters fall back to the current playlist
		    // only if preferences are unavailable.
		    RepeatMode repeatMode = activity.getRepeatMode();
		    PlayOrder playOrder = activity.getPlaylistMode();
			Playlist newPlaylist = Audio140664_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
		    	activity.playlist = newPlaylist;
		    	
				// Apply the play order and repeat mode the user selected
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
				activity.updateModeIcons();
				
				// Only the loaded branch saves here; the expanded branch does not, because
				// expandPlaylist asks the manager to save after expanding.
				activity.savePlaylist();
				
				// serviceCopiedShuffleList can only be true when audioService was non-null above,
				// so these calls have a service.
				if (serviceCopiedShuffleList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
        		activity.updatePlaybackUi();

				// A paused track on this list restarts the blinking time, which updatePlaybackUi
				// does not do by itself.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlink();
		        }
			}
		} else if ("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved list could be used, so the full list is built from resources instead; that
			// result comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceCopiedShuffleList = false;
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				serviceCopiedShuffleList = servicePlaylist == null || servicePlaylist.isSameList(activity.playlist);
			}
		    RepeatMode repeatMode = activity.getRepeatMode();
		    PlayOrder playOrder = activity.getPlaylistMode();
			
			Playlist newPlaylist = Audio140664_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
			    activity.playlist = newPlaylist;
				
				// Apply the play order and repeat mode the user selected
			    activity.playlist.setRepeatMode(repeatMode);
			    activity.playlist.setPlayOrder(playOrder);
			    activity.syncServicePlaylist(activity.playlist);
			    
				activity.refreshList(activity.getListView());
				
				activity.updateModeIcons();
				
			    if (serviceCopiedShuffleList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
			    }
			}
			
			// Runs even when getPlaylist returned null, so every expansion result ends the
			// progress started by expandPlaylist.
			activity.hideRefreshProgress();
		} else if (!"com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorString = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
			if (errorString != null) {
				// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
				// an effect, ending the refresh progress.
				PlaylistStatus status = PlaylistStatus.valueOf(errorString);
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
