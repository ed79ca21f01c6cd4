package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//PlayerService should wait until after service connection to start and bind
final class PlayerServiceConnection5 implements
		ServiceConnection {
	final Audio140755 activity;
	PlayerServiceConnection5(Audio140755 target) {
		activity = target;
	}

	@Override
	public void onServiceConnected(ComponentName className,
			IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;
		
		activity.refreshSeekBar();
		
		
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.startTimeBlinking();
		}

    	if (activity.playlist != null) {
    		// Try to load playlist from service and update list;
    		// If playlist is empty, just update service
    		if (activity.audioService != null) {
    			Playlist playlist = activity.audioService.getPlaylist();
    			
    			// A null or empty service playlist is filled from the activity's playlist.
    			// Otherwise the service's playlist is adopted when it holds the same list, and the
    			// adapter is pointed at it.
    			if ((playlist == null) || (playlist.size() == 0)) {
    				// Service's playlist is empty, so update it with Activity's playlist    							
    				activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.refresh();
    			}
    			else if (activity.playlist.isSameList(playlist)) {
    				// Use updated playlist
    				activity.playlist = playlist;
    				activity.audioService.refresh();
    				
    				
    				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
    				if (adapter != null)
    					adapter.setPlaylist(playlist);
    			}    			
    		

                // The list is restored only when restoreSelection is set.
                if (activity.restoreSelection) {
                    // Update the UI
                	activity.updateList(activity.getListView());
                }
    		}
    	}
    	
    	// This runs on every connect, even when the activity has no playlist.
    	activity.updateIndicators();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared here.
		activity.serviceConnected = false;
	}
}
