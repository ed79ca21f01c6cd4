/*
 * Turns audio service broadcasts into updates on the Audio140664 screen, but only while the
 * service holds that activity's playlist. Player state changes drive the play and pause buttons,
 * the seek bar, the time blink and a list redraw. Position, now-playing text and error broadcasts
 * update the seek bar, the time and the title. The receiver works only through the activity's
 * package-private fields and methods, so it must be built with a live activity, which registers it
 * in onStart and unregisters it in onStop.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140664$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio140664 activity;
	
	public Audio140664$AudioServiceReceiver(Audio140664 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Ignore updates if this activity isn't playing the current playlist
		if (activity.isPlayingPlaylist()) {
	    	if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateString = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
				int playerType = intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant; valueOf
				// throws for null or for any other text.
				PlayerState playerState = PlayerState.valueOf(playerStateString);
				switch (playerState) {
				case Preparing:
			    	if (activity.audioService != null) {
			    		activity.setTrackTitle(activity.audioService.getNowPlayingText());
			    	}
	        		activity.updatePlayButtons(true);
	        		activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
					
				case Stopped:
					activity.resetProgress();
					activity.updatePlayButtons(false);
					activity.stopTimeBlink();
					
					// A title such as an error message is cleared on stop, but the no_track text
					// is left in place.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
					
				case Playing:
					activity.updatePlaybackUi();
        			activity.updatePlayButtons(true);
        			activity.stopTimeBlink();
					break;
					
				case Paused:
	    			activity.updatePlayButtons(false);
	    			activity.startTimeBlink();
					break;
					
				default:
					break;
				}
				
	            // Every state change redraws the list, so rows that show the current track or its
	            // state are refreshed.
	            BaseAdapter adapter = ((BaseAdapter)activity.getListAdapter());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
			    }
	    	} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
            	if (activity.seekBar != null) {
	                // The seek bar and the time text both take the position extra, which is 0 when
	                // it is absent.
	                int currentPosition = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
	                activity.seekBar.setProgress(currentPosition);
		        	activity.setCurrentTime(TimeFormat.format(currentPosition));
            	}
	    	} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    		String status = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
	    		if (status != null && status.length() != 0) {
	    			// Don't show new text while stopped if a status other than "no track" is shown
	    			if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	    				status = "";
	    			}
	    		} else {
	        		// Null or empty text falls back to the no_track string.
	        		status = activity.getString(R.string.no_track);
	    		}
	    		activity.setTrackTitle(status);
	    	} else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)
	    			&& "com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
	    		String error = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
	        	if (error != null) {
	        		activity.setTrackTitle(error);
	        	}
	    	}
		}
	}
}
