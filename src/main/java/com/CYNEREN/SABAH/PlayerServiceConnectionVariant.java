package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//PlayerService should wait until after service connection to start and bind
final class PlayerServiceConnectionVariant implements
		ServiceConnection {
	final Audio140756 activity;
	PlayerServiceConnectionVariant(Audio140756 target) {
		activity = target;
	}

	@Override
	public void onServiceConnected(ComponentName className,
			IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;
		
		activity.updateSeekBar();
		
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.progressTimer.start();
		}

    	if (activity.playlist != null) {
    		// Try to load playlist from service and update list;
    		// If playlist is empty, just update service
    		if (activity.audioService != null) {
    			Playlist playlist = activity.audioService.getPlaylist();
    			
    			// A null or empty service playlist is filled from the activity's playlist.
    			// Otherwise the service's playlist wins when it holds the same list, and the adapter
    			// is pointed at it.
    			if ((playlist == null) || (playlist.size() == 0)) {
    				// Service's playlist is empty, so update it with Activity's playlist    							
    				activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.refresh();
    				activity.audioService.setAutoResume(false);
    			}
    			else if (activity.playlist.isSameList(playlist)) {
    				// Use updated playlist
    				activity.playlist = playlist;
    				activity.audioService.refresh();
    				
    				activity.audioService.setAutoResume(false);
    				
    				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
    				if (adapter != null)
    					adapter.setPlaylist(playlist);
    			}    			
    		

                // The list position is restored only when pendingScrollRestore is set.
                if (activity.pendingScrollRestore) {
                    // Update the UI
                	activity.updateList(activity.getListView());
                	activity.updateSeekBar();
                }
    		}
    	}
    	
    	// This runs on every connect, even when the activity has no playlist.
    	activity.updateShuffleIndicator(activity.getShuffleMode());
    	activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared here.
		activity.serviceConnected = false;
	}
}
