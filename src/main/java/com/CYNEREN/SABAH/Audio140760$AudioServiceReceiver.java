/*
 * Updates the activity's track title, play and pause buttons, seek bar and elapsed time from
 * broadcasts sent by the audio playback service. Every broadcast is ignored unless the activity
 * reports that the service is working on the activity's own playlist. A state change drives the
 * buttons, the time blink and the seek bar, then redraws the list rows. Position, now-playing text
 * and error broadcasts each update one piece of the display.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives notifications from the audio playback service.
 */
public class Audio140760$AudioServiceReceiver extends BroadcastReceiver {
    final Audio140760 activity;
    
    public Audio140760$AudioServiceReceiver(Audio140760 audioActivity) {
    	activity = audioActivity;
    }
    
	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	// A broadcast that refers to another playlist changes nothing here, so controls for a
    	// playlist the service is not using stay as they were.
    	if (activity.isPlayingThisPlaylist()) {
    		if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
        		String stateName = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
        		intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
        		// Enum.valueOf throws if the extra is missing or names no PlayerState constant.
        		PlayerState state = PlayerState.valueOf(stateName);
        		switch (state) {
					case Preparing: {
						if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setCurrentTimeText("0:00");
						break;
					}
					case Stopped: {
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						// The title is cleared on stop unless it already shows the no_track
						// placeholder, so that placeholder text is left in place.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					case Playing: {
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					}
					case Paused: {
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
						break;
					}
					default:
						break;
        		}
				// The list rows are redrawn after every state change, whatever the state was.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) listAdapter.notifyDataSetChanged();
    		} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
    			if (activity.seekBar != null) {
        			// The position goes both to the seek bar and, once formatted by TimeFormat, to
        			// the elapsed time label.
        			int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
        			activity.seekBar.setProgress(position);
        			String time = TimeFormat.format(position);
        			activity.setCurrentTimeText(time);
    			}
    		} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		String message = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
        		// An empty or missing text becomes the no_track string. A non-empty text is
        		// blanked only when the service is stopped and the current title is something
        		// other than the placeholder. For example, "Song" arriving while stopped with
        		// title "Old" gives "", while the same broadcast during playback keeps "Song".
        		if (message == null || message.length() == 0) {
        			message = activity.getString(R.string.no_track);
        		} else if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)) ||
        				activity.audioService == null || activity.audioService.getState() != PlayerState.Stopped) {
        			; // NO CHANGE
        		} else {
        			message = "";
        		}
        		activity.setTrackTitle(message);
        		// The share action always gets a fresh intent, because the now-playing text feeds
        		// into the share message.
        		activity.refreshShareIntent();
    		} else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)
    				&& "com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
    			// Only an error that carries a message replaces the title; an error without one
    			// leaves the title unchanged.
    			String message = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
    			if (message != null) {
					activity.setTrackTitle(message);
    			}
    		}
    	}
    }
}
