/*
 * Applies results from Audio140652_PlaylistManager to the activity. A loaded or expanded playlist
 * is taken from the manager's static current playlist, given the stored repeat and shuffle modes,
 * handed to the service and bound to the list. A load that finds nothing starts an expansion
 * instead. Only the loaded path saves the playlist and may restart the progress ticker, while the
 * expanded path and an expansion error both end the progress spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receive broadcasts from this activity's playlist manager
public class Audio140652$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio140652 activity;

	public Audio140652$PlaylistManagerReceiver(final Audio140652 aInActivity)
	{
		activity=aInActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// isCurrentPlaying compares the service with the activity's old playlist, before it is
		// replaced below; a service with no playlist counts as playing this one.
		if ("com.CYNEREN.SABAH.Audio140652.PlaylistManager.broadcast.PLAYLIST_LOADED".
				equals(action)) {
			// The service is playing this activity's playlist (or none)
        	boolean isCurrentPlaying = (activity.audioService != null &&
        		(activity.audioService.getPlaylist() == null ||
        		activity.audioService.getPlaylist().isSameList(activity.playlist)));

            // The modes come from the shared preferences, so the user's stored choice overrides
            // whatever the loaded playlist carried.
            RepeatMode nextRepeatMode=activity.getRepeatMode();
            PlayOrder  nextShuffleMode=activity.getShuffleMode();

        	Playlist newPlaylist = Audio140652_PlaylistManager.getCurrentPlaylist();
        	// If the manager has no current playlist, nothing on this screen changes.
        	if (newPlaylist != null) {
        		activity.playlist=newPlaylist;
               	activity.playlist.setRepeatMode(nextRepeatMode);
               	activity.playlist.setPlayOrder(nextShuffleMode);

               	// syncServicePlaylist can itself hand the playlist to the service; the explicit
               	// setPlaylist below also covers a service that was on the old copy.
               	activity.syncServicePlaylist(activity.playlist);

    			activity.setupListAdapter(activity.getListView());

        		activity.updateIndicators();

        		// Save in-app copy of the latest loaded playlist
        		activity.savePlaylist();

               	// If playing, refresh service's playlist copy
        		if (isCurrentPlaying) {
                	activity.audioService.setPlaylist(activity.playlist);
            		activity.audioService.refresh();
        		}

        		activity.refreshPlayerControls();

        		// The ticker restarts only when the service is paused on this playlist, which
        		// matches how the Paused broadcast is handled.
        		if (activity.audioService != null &&
        			activity.isPlayingCurrentPlaylist() &&
        			activity.audioService.getState() ==
        				PlayerState.Paused) {
        	    	activity.startProgressTicker();
        		}
        	}
		} else if ("com.CYNEREN.SABAH.Audio140652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".
				equals(action)) {
        	// With no saved playlist to load, the list is expanded from the resource arrays; that
        	// result is handled in the PLAYLIST_EXPANDED branch.
        	activity.expandPlaylist();
        } else if ("com.CYNEREN.SABAH.Audio140652.PlaylistManager.broadcast.PLAYLIST_EXPANDED".
				equals(action)) {
        	// Same steps as the loaded branch, except that no save is requested here, because
        	// expandPlaylist asked the manager to save after expanding, and the ticker is not
        	// touched.
        	boolean isCurrentPlaying = (activity.audioService != null &&
            		(activity.audioService.getPlaylist() == null ||
            		activity.audioService.getPlaylist().isSameList(activity.playlist)));

            RepeatMode nextRepeatMode= activity.getRepeatMode();
            PlayOrder  nextShuffleMode= activity.getShuffleMode();

        	Playlist newPlaylist = Audio140652_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null) {
        		activity.playlist=newPlaylist;
                activity.playlist.setRepeatMode(nextRepeatMode);
            	activity.playlist.setPlayOrder(nextShuffleMode);

            	activity.syncServicePlaylist(activity.playlist);

    			activity.setupListAdapter(activity.getListView());

        		activity.updateIndicators();

               	// If playing, refresh service's playlist copy
        		if (isCurrentPlaying) {
                	activity.audioService.setPlaylist(activity.playlist);
            		activity.audioService.refresh();
        		}
        	}

        	// The spinner is hidden even when the manager had no playlist.
        	activity.hideProgressIndicator();
        } else if ("com.CYNEREN.SABAH.Audio140652.PlaylistManager.broadcast.PLAYLIST_SAVED".
				equals(action)) {
        	// Nothing to do
        } else if ("com.CYNEREN.SABAH.Audio140652.PlaylistManager.broadcast.ERROR".
				equals(action)) {
			String status = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");

			if (status != null) {
				PlaylistStatus statusId;

				// An unknown status name is ignored.
				try {
					statusId=PlaylistStatus.valueOf(status);
				} catch (IllegalArgumentException e) {
					return;
				}

        		switch (statusId) {
        	    // Only an expansion failure needs the spinner hidden.
        	    case ERROR_EXPANDING:
        	    	activity.hideProgressIndicator();

        	    	break;

        	    default:
        	    	// No action (allows viewing of partial results
        	    	// if any).
        	    	break;
        	    }
			}
        }
	}
}
