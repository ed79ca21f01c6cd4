/*
 * Binds Audio140759 to the audio player service. On connect it stores the service, sets
 * serviceBound and refreshes the playback UI. It then reconciles playlists: the service either
 * takes the activity's playlist or, when both hold the same list, the activity and its adapter
 * take the service's object. It ends with Audio140759.onServiceReady. Disconnect only clears
 * serviceBound.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection6 
implements ServiceConnection {
	
	final Audio140759 activity;
	
	PlayerServiceConnection6(Audio140759 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(
			ComponentName name, IBinder service) {
		
		// The binder must be a ServiceBinder wrapping an AudioService, or the casts throw
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    	
		activity.serviceBound = true;
		
		activity.updatePlaybackUi();
		
		Audio140759.logPlaybackState();
		
		// A service that is already paused when it binds gets the paused display at once.
		if (activity.audioService.getState() == PlayerState.Paused) {
			
			Audio140759.showPausedState(activity);
		}
		
		Playlist playlist = null;
    	
    	// While activity.playlist is null nothing is reconciled, but onServiceReady below still
    	// runs.
    	if (activity.playlist != null && activity.audioService != null) {
    		
    		playlist = activity.audioService.getPlaylist();
    		
    		// A missing or empty service playlist is filled from the activity. Otherwise the
    		// service's playlist, when it holds the same list, replaces the activity's and the adapter's.
    		if (playlist == null || playlist.size() == 0) {
    			
    			// For example, a service with an empty playlist takes the activity's list, is
    			// refreshed, and has auto-resume set from getCurrentTrackIndex().
    			activity.audioService.setPlaylist(activity.playlist);
        		activity.audioService.refresh();
        		
        		activity.audioService.setAutoResume(Audio140759.getCurrentTrackIndex());
    		}
    		else if (activity.playlist.isSameList(playlist)) {

        		// The service's object replaces the activity's, and the adapter switches to it as
        		// well. If the service holds a different list, both sides are left as they are.
        		activity.playlist = playlist;
        		
        		activity.audioService.refresh();
        		
        		activity.audioService.setAutoResume(Audio140759.getCurrentTrackIndex());
        		Audio140759.getCurrentTrackIndex();
        		
        		PlaylistAdapter adapter = (PlaylistAdapter) 
        				activity.getListAdapter();

        		if (adapter != null) {
        			
        			adapter.setPlaylist(playlist);
        		}
    		}
    		
    		Audio140759.getCurrentTrackIndex();

    		// Shuffle and repeat modes are restored only when needsActionRefresh is set.
    		if (activity.needsActionRefresh) {
    			
    			Audio140759.restoreShuffleMode(activity);	
    			Audio140759.restoreRepeatMode(activity);
    		}
    	}
		
		Audio140759.onServiceReady(activity);
	}
	
	@Override
	public final void onServiceDisconnected(
			ComponentName name) {
		
		// Only the flag changes; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
