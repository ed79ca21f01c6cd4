/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, receives the repeat and shuffle modes stored in preferences,
 * is handed to the audio service and is shown in the list. A loaded playlist is also saved again.
 * An expanded one stops the refresh progress spinner. A failed load starts an expansion instead,
 * and an expansion error stops the spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notifications from the playlist manager.
 */
public class Audio140760$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio140760 activity;
    
    public Audio140760$PlaylistManagerReceiver(Audio140760 audioActivity) {
    	activity = audioActivity;
    }
    
	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	if ("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// This is computed before activity.playlist is replaced, so it compares the service's
    		// playlist with the old one. The flag is true only when a service is bound and it
    		// either has no playlist or is using the list about to be replaced.
    		boolean needsRefresh = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSameList(activity.playlist));
    		// The modes are read from preferences and not from the loaded playlist, so the user's
    		// current choices override whatever was stored with it.
    		RepeatMode repeatMode = activity.getRepeatMode();
    		PlayOrder playOrder = activity.getShuffleMode();
    		// The new playlist is passed through the manager's static current-playlist slot
    		// instead of through the intent.
    		Playlist newPlaylist = Audio140760_PlaylistManager.getCurrentPlaylist();
    		if (newPlaylist != null) {
    			activity.playlist = newPlaylist;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(playOrder);

    			// Make sure the service uses the new playlist
    			activity.applyPlaylistToService(activity.playlist);

    			// The adapter is rebound before the save, so the list shows the new tracks even if
    			// saving is slow.
    			activity.updateListAdapter(activity.getListView());
        		activity.updateIndicators();
        		    						
    			// Now let's save a copy for next time/activity...
    			activity.savePlaylist();
    			
				// Here the playlist is pushed to the service a second time and refreshed, on top
				// of the call to applyPlaylistToService above.
				if (needsRefresh) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
    			activity.updatePlaybackUi();

    			// When the service is paused on this playlist, the elapsed time starts blinking
    			// again to show the paused state.
    			if (activity.audioService != null && activity.isPlayingThisPlaylist()
    					&& activity.audioService.getState() == PlayerState.Paused) {
    				activity.startTimeBlink();
    			}
    		}	
    	} else if ("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// A missing or outdated saved playlist falls back to a full expansion; its result
    		// comes back as PLAYLIST_EXPANDED.
    		activity.expandPlaylist();
    	} else if ("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		boolean needsRefresh = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSameList(activity.playlist));
    		RepeatMode repeatMode = activity.getRepeatMode();
    		PlayOrder playOrder = activity.getShuffleMode();
    		Playlist newPlaylist = Audio140760_PlaylistManager.getCurrentPlaylist();
    		if (newPlaylist != null) {
    			activity.playlist = newPlaylist;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(playOrder);
    			
    			// Make sure the service uses the new playlist
    			activity.applyPlaylistToService(activity.playlist);

    			activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();
        		
				if (needsRefresh) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
    		}
			// The spinner is hidden even when the manager has no current playlist.
			activity.hideProgressAction();
    	} else if (!"com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
    			&& "com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status extra is parsed with valueOf, which throws on a name that is not a
            // PlaylistStatus constant. Only ERROR_EXPANDING stops the spinner.
            String status = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if (status != null) {
            	switch (PlaylistStatus.valueOf(status)) {
            	case ERROR_EXPANDING:
            		activity.hideProgressAction();
            		break;
            	default:
            		break;
            	}
            }
    	}
    }
}
