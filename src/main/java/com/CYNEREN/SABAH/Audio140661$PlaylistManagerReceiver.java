/*
 * Handles the playlist manager service's broadcasts for an Audio140661 activity. When a load or an
 * expansion finishes, it takes the manager's current playlist and reapplies the repeat and shuffle
 * modes stored in preferences. It then syncs that playlist into the audio service and rebinds the
 * list and indicators. If the service held no list or the same one, it also hands the playlist to
 * the service and refreshes it. A failed load starts an expansion, whose completion broadcast
 * comes back here. The expansion result and ERROR_EXPANDING both hide the action bar progress
 * indicator.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140661$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio140661 activity;
	
	public Audio140661$PlaylistManagerReceiver(Audio140661 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			
			// Decided before activity.playlist is replaced, because the check compares the
			// service's list with the old one: a service with no list, or holding this list, is
			// switched to the new one.
			boolean autoPlayAfterUpdating = false;
			if (activity.audioService != null) {
				Playlist s = activity.audioService.getPlaylist();
				if (s == null || s.isSameList(activity.playlist)) {
					autoPlayAfterUpdating = true;
				}
			}
			
			// Read from shared preferences, so the user's stored choice overrides any modes the
			// loaded playlist carried.
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			
			// The result arrives through the manager's static current playlist, not through the
			// intent; when that is null, the activity keeps its list and view.
			Playlist s =
						Audio140661_PlaylistManager.getCurrentPlaylist();
			
				if (s != null) {
					activity.playlist = s;
					activity.playlist.setRepeatMode(mode);
					activity.playlist.setPlayOrder(shuffleMode);

					// Sync the audio service's playlist with the newly loaded playlist
					activity.syncServicePlaylist(activity.playlist);
						
					// Creates the adapter on the first load or points it at the new list, then
					// restores the saved scroll position.
					activity.bindListAdapter(activity.getListView());

					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					// Writes the list back through the manager with the modes just applied.
					activity.savePlaylist();

					if (autoPlayAfterUpdating) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
						
					activity
							.updateSeekBar();
						
					// updateSeekBar does not start the ticker, so a service paused on this list
					// gets it started here.
					if (activity.audioService != null && activity.isPlayingThisPlaylist()
							&& activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}

				}

		} else if ("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No stored copy could be used, so the list is rebuilt from the resource arrays. The
			// manager answers with PLAYLIST_EXPANDED or ERROR, both handled below.
			activity.expandPlaylist();

		} else if ("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			
			// Same rule as for a loaded list: the service is switched only if it had no list or
			// already held this one.
			boolean autoPlay = false;
			if (activity.audioService != null) {
				Playlist s = activity.audioService.getPlaylist();
				if (s == null || s.isSameList(activity.playlist)) {
					autoPlay = true;
				}
			}

			RepeatMode mode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			
			Playlist s = Audio140661_PlaylistManager.getCurrentPlaylist();
			// No save is requested in this branch; expandPlaylist already asked the manager to
			// save after expanding.
			if (s != null) {
				activity.playlist = s;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(shuffleMode);

				// Sync the audio service's playlist with the newly expanded playlist
				activity.syncServicePlaylist(activity.playlist);
					
				activity.bindListAdapter(activity.getListView());

				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (autoPlay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

			}

			// Runs whether or not a playlist came back, which ends the indicator that
			// expandPlaylist showed.
			activity.hideProgressIndicator();

		} else if ("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.ERROR"
				.equals(action)) {

			String statusString = intent
					.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws when the status string names no PlaylistStatus. Of the statuses,
				// only ERROR_EXPANDING gets a reaction.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);

				switch (status) {

				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;

				default:
					break;
				}

			}
		}

	}

	
}
